/*
 * Keeps a stack of paths for each thread, with one instance per thread held in a ThreadLocal. push
 * stores a path with backslashes turned into slashes. currentPath resolves the top entry against
 * the directories of the entries below it, and openCurrent opens that path as a resource or as a
 * file. Each push needs a matching pop.
 */
package archive;

import java.io.File;
import java.io.IOException;
import java.util.Stack;

public final class PathStack
{
   private static ThreadLocal<PathStack> instances =
        new ThreadLocal<PathStack>();

   private String currentDir;
   private Stack<String> pathStack;

   private PathStack()
   {
      pathStack = new Stack<String>();
   }

   public static PathStack getInstance()
   {
      PathStack interp;
      if ((interp = instances.get()) == null)
      {
         instances.set(interp = new PathStack());
      }
      return interp;
   }

   public final void push(String path)
   {
      String normalized = path.replace('\\', '/');
      pathStack.push(normalized);
   }

   /**
    * Resolves entry idx recursively: an absolute entry, or the bottom one, is taken as is.
    * Otherwise the entry is joined to the directory part of the resolved entry below and
    * normalized; e.g. for the stack [/a/b/x, c/y] the top is joined to /a/b.
    */
   private String resolvePath(int idx)
   {
      String current =
           pathStack.elementAt(idx);
      if (isAbsolute(current))
         return current;
      if (idx == 0)
         return current;
      int lastIdx;
      String parent =
           resolvePath(idx - 1);
      // A parent without a slash has no directory part, so the entry is returned unchanged.
      if ((lastIdx = parent.lastIndexOf('/')) == -1)
         return current;
      String dirname =
           parent.substring(0, lastIdx);
      String fullPath =
           PathUtil.joinPath(dirname, current, "/");
      String normalized =
           PathUtil.normalizePath(
           fullPath, "/", ".", "..");
      return normalized;
   }

   public final String currentPath()
   {
      if (pathStack.isEmpty())
         return null;
      // A single entry is returned as is, even when relative.
      if (pathStack.size() == 1)
         return pathStack.elementAt(0);
      return resolvePath(
           pathStack.size() - 1);
   }

   /**
    * isResource selects SourceFactory.openResource; otherwise the resolved path is opened as a
    * file on disk.
    */
   public final MetaInputStream openCurrent(boolean isResource)
        throws IOException
   {
      MetaInputStream source;
      String path = currentPath();
      if (isResource)
         source = SourceFactory.openResource(path);
      else
         source = new RandomAccessFileStream(new File(path));
      return source;
   }

   /**
    * Stack.pop throws EmptyStackException if nothing was pushed.
    */
   public final void pop()
   {
      pathStack.pop();
   }

   /**
    * A colon anywhere counts as absolute, so both C:/x and file:x qualify, as does a leading
    * slash.
    */
   private static boolean isAbsolute(String path)
   {
      int schemeIdx;
      if ((schemeIdx = path.indexOf(':')) != -1)
         return true;
      if (path.startsWith("/"))
         return true;
      return false;
   }

   /**
    * Returns the previous value so a caller can restore it afterwards.
    */
   public final String setCurrentDir(String path)
   {
      String oldPath = currentDir;
      currentDir = path;
      return oldPath;
   }
}
