/*
 * Runs an external program after locating it. The name is tried as given, then, after translation
 * through 'exe=path' pairs, in each directory of a ';'-separated search list, where a file named
 * as the name plus an extension is also accepted. A file starting with "#!" has its interpreter
 * prepended, and that interpreter is resolved the same way, recursively. exec then starts the
 * process with JAVA_HOME added to the environment, copies its output and error lines to a
 * PrintStream through two pump tasks, and returns the exit code. splitPaths and parseCoercions
 * build the arrays that exec takes.
 */
package arc.utils;

import archive.FileUtils;
import archive.LinePrinter;
import archive.StreamPump;
import archive.StringPair;
import archive.Util;
import archive.ThreadPool;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Contains functionality to start another executable
 */
public final class Exec
{
    
    /**
     * Split the specified path into an array, using a ';' separator.
     */
    public static String[] splitPaths(final String value)
    {
        // Empty entries are dropped, and a value with no entries at all, such as ";;", gives null
        // rather than an empty array; resolveFile then reports that null as ExNoSearchPath.
        Vector paths = new Vector();
        
        StringTokenizer st = new StringTokenizer(value, ";");
        
        while (st.hasMoreTokens())
        {
            String path = st.nextToken();
            if (path.length() > 0)
                paths.add(path);
        }
        
        if (paths.size() == 0)
            return null;
        
        String[] paths2 = new String[paths.size()];
        for (int i = 0; i < paths.size(); i++)
            paths2[i] = (String) paths.get(i);
        
        return paths2;
    }
    
    /**
     * Return a path list out of the specified array.
     */
    public static String joinPaths(final String[] paths)
    {
        // Gives null for an empty array; for example {"a", "b"} becomes "a;b".
        String result = null;
        
        for (int i = 0; i < paths.length; i++)
        {
            if (result == null)
                result = paths[i];
            else
                result += ";" + paths[i];
        }
        
        return result;
    }
    
    /**
     * Parse a ';' separated list of name translations of the form 'exe=path'.
     */
    public static StringPair[] parseCoercions(final String value)
    {
        Vector entries = new Vector();
        
        StringTokenizer st = new StringTokenizer(value, ";");
        
        while (st.hasMoreTokens())
        {
            String entry = st.nextToken();
            if (entry.length() > 0)
                entries.add(entry);
        }
        
        if (entries.size() == 0)
            return null;
        
        StringPair[] coercions = new StringPair[entries.size()];
        for (int i = 0; i < entries.size(); i++)
        {
            String entry = (String) entries.get(i);
            // Splits at the first '=', so "a=b=c" maps a to "b=c". An entry without '=' throws a
            // checked Exception through sneakyThrow, and the message quotes the whole value.
            int idx = entry.indexOf('=');
            if (idx == -1)
                throw sneakyThrow(new Exception("Invalid translation '" + value +
                                                "': expected specification of the form 'exe=path;exe=path'"));
            
            StringPair pair = new StringPair();
            pair.first = entry.substring(0, idx);
            pair.second = entry.substring(idx + 1);
            coercions[i] = pair;
        }
        
        return coercions;
    }
    
    /**
     * Split the specified list into an array, using a ';' separator.
     */
    public static String[] splitList(final String value)
    {
        return splitPaths(value);
    }
    
    /**
     * Resolve the executable of the command line, following a shebang interpreter if present.
     */
    private static String[] resolveFile(String[] paths, StringPair[] coercions, String[] exec)
        throws Exec.ExNoSearchPath, Exec.ExNotFound, IOException
    {
        // The name is first tried as given, without translation; a relative name resolves against
        // the JVM's working directory, not against cwd.
        File result = new File(exec[0]);
        
        if (!FileUtils.exists(result))
        {
            result = null;
            
            // Without a search path, a missing file fails at once, before any translation is
            // applied.
            if (paths == null)
                throw new Exec.ExNoSearchPath();
            
            String filePath = translateName(coercions, exec[0]);
            // Directories are tried in order and the first hit wins.
            for (int i = 0; i < paths.length; i++)
            {
                result = findInDirectory(paths[i], filePath);
                if (result != null)
                    break;
            }
        }
        
        if (result != null)
        {
            // Writes the absolute path into the caller's array, so the caller sees the resolved
            // command.
            exec[0] = result.getAbsolutePath();
            
            // Check for a shebang
            FileInputStream fis = new FileInputStream(result);
            try
            {
                char[] sb = new char[2];
                int c = 0;
                // Reads at most two bytes and stops early when available() reports nothing, so a
                // file shorter than two bytes skips the shebang check.
                while (true)
                {
                    if (fis.available() <= 0)
                        break;
                    
                    sb[c++] = (char) fis.read();
                    if (c >= sb.length)
                        break;
                }
                
                if (c == sb.length)
                {
                    if (sb[0] == '#' && sb[1] == '!')
                    {
                        // The rest of the first line, up to CR, LF or end of file, is trimmed and
                        // used as one interpreter path, so anything after a space on that line
                        // stays part of the same string.
                        StringBuffer path = new StringBuffer();
                        int cc;
                        while (true)
                        {
                            cc = fis.read();
                            if (cc == -1)
                                break;
                            char cch = (char) cc;
                            if (cch == '\n' || cch == '\r')
                                break;
                            path.append(cch);
                        }
                        String pathString = path.toString().trim();

                        String[] all = exec;
                        // The new command is the interpreter followed by the resolved script and
                        // its arguments. Resolving it again locates the interpreter and follows
                        // that file's own shebang, if any.
                        String[] aall = new String[exec.length + 1];
                        aall[0] = translateName(coercions, pathString);
                        for (int i = 0; i < all.length; i++)
                            aall[i + 1] = all[i];

                        exec = resolveFile(paths, coercions, aall);
                    }
                }
            }
            finally
            {
                fis.close();
            }
        }
        else
        {
            // Reached only with a non-null paths, since a null list already threw ExNoSearchPath.
            throw new Exec.ExNotFound(paths, exec[0]);
        }
        
        return exec;
    }
    
    /**
     * Convert the name using the coercions provided.
     */
    private static String translateName(StringPair[] coercions, String name)
    {
        if (coercions == null)
            return name;
        
        for (int i = 0; i < coercions.length; i++)
        {
            // The first pair whose name matches exactly, case included, wins; an unmatched name
            // passes through unchanged.
            if (coercions[i].first.equals(name))
                return coercions[i].second;
        }
        
        return name;
    }
    
    public static int exec(PrintStream v, String[] paths, StringPair[] coercions, String[] exec,
                            String[] env, File cwd)
        throws Exec.ExNoSearchPath, Exec.ExNotFound, IOException
    {
        exec = resolveFile(paths, coercions, exec);
        
        // The JVM's own java.home is passed to the child as JAVA_HOME.
        String en = "JAVA_HOME=" + System.getProperty("java.home");
        env = Util.concat(env, new String[] {en});
        // A null cwd makes the child inherit the JVM's working directory.
        Process p = Runtime.getRuntime().exec(exec, env, cwd);

        return waitForProcess(p, v);
    }
    
    private static File findInDirectory(String dirPath, String fileName)
    {
        // fileName is checked on its own first, so a translation to an existing path is accepted
        // whatever dirPath is.
        File result = new File(fileName);
        if (FileUtils.exists(result))
            return result;
        
        File dir = new File(dirPath);
        if (!dir.isDirectory())
            return null;

        result = new File(dir, fileName);
        if (!result.exists())
        {
            result = null;

            // With no exact match, any entry whose name starts with fileName plus a dot is
            // accepted, so "tool" finds "tool.sh"; the first one in FileUtils.listFiles order
            // wins.
            String name1 = fileName + ".";

            File[] files = FileUtils.listFiles(dir);
            for (int i = 0; i < files.length; i++)
            {
                if (files[i].getName().startsWith(name1))
                {
                    result = files[i];
                    break;
                }
            }
            if (result != null)
                return result;
        }
        
        return result;
    }
    
    private static int waitForProcess(final Process proc, final PrintStream v)
        throws IOException
    {
        // Stays 1 if anything fails before waitFor returns, so errors look like a failed exit.
        int result = 1;
        
        // Closing stdin gives the child end of input instead of leaving it waiting for data.
        proc.getOutputStream().close();
        final InputStream ps = proc.getInputStream();
        final InputStream es = proc.getErrorStream();
        
        try
        {
            LinePrinter lp = new LinePrinter(v);
            
            BufferedReader br1 = new BufferedReader(new InputStreamReader(ps));
            StreamPump sp1 = new StreamPump(br1, lp);
            BufferedReader br2 = new BufferedReader(new InputStreamReader(es));
            StreamPump sp2 = new StreamPump(br2, lp);

            // Both streams are drained on pool threads while this thread waits, so a full pipe
            // cannot stall the child; both pumps write through one LinePrinter on v.
            ThreadPool.execute(sp1);
            ThreadPool.execute(sp2);

            result = proc.waitFor();
            
            // awaitDone is called on each pump after the exit code is known and before the streams
            // are closed in finally.
            sp1.awaitDone();
            sp2.awaitDone();
        }
        catch (Throwable ex)
        {
            // A failure is printed to v only when v is given, and is then swallowed.
            if (v != null)
                ex.printStackTrace(v);
        }
        finally
        {
            try
            {
                ps.close();
            }
            catch (Throwable ex)
            {
            }

            try
            {
                es.close();
            }
            catch (Throwable ex)
            {
            }
        }
        
        return result;
    }
    
    /**
     * Throws the given exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // T is inferred as RuntimeException at the call site, so a checked exception escapes
        // without a throws clause; the return type lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }

    /**
     * Raised when an executable is not found as given and no search path is set.
     */
    public static class ExNoSearchPath extends Exception
    {

        public ExNoSearchPath()
        {
            super("No search path: set the variable EXEC_PATH to the directories to search for the executable");
        }
    }

    public static class ExNotFound extends Exception
    {

        /**
         * Lists the searched directories through joinPaths; an empty array shows as null.
         */
        public ExNotFound(String[] paths, String file)
        {
            super("Could not find the external application '" + file +
                  "' using the path: " + Exec.joinPaths(paths));
        }
    }
}
