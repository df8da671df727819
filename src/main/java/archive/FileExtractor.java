/*
 * Writes one entry's content to a new file named after the entry's title in the folder given at
 * construction. The compiler picks a unique file name and wraps the output stream. The input
 * stream is closed on every path, and any failure is rethrown as it is.
 */
package archive;

import arc.export.matching.ObjectRefCompiler;
import arc.streams.StreamCopy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Writes the content of a related path of a construct into the folder its asset went to.
 */
public final class FileExtractor implements ContentWriter
{
  private ObjectRefCompiler compiler;

  private Entry entry;

  private Step step;

  private File folder;

  public FileExtractor(ObjectRefCompiler compiler, Entry entry, Step step, File folder)
  {
    this.compiler = compiler;
    this.entry = entry;
    this.step = step;
    this.folder = folder;
  }

  @Override
  public final boolean write(MetaInputStream in, File dir, XmlElement meta)
  {
    try {
      if (in == null)
        return false;

      try {
        // uniqueFile may return null; then nothing is written and the input is still closed.
        File target = ObjectRefCompiler.uniqueFile(compiler, step.count, new File(folder, entry.title), null);

        if (target == null)
          return false;

        OutputStream out = new FileOutputStream(target);

        try {
          // Exactly the entry's size in bytes is copied through the writer the compiler wraps
          // around the file.
          StreamCopy.copyLength(in, ObjectRefCompiler.createWriter(compiler, out, null), entry.getSize());
        }
        finally {
          out.close();
        }

        return true;
      }
      finally {
        in.close();
      }
    }
    catch (Throwable undeclared) {
      // Lets checked exceptions leave write unchanged even though it declares none.
      throw rethrow(undeclared);
    }
  }

  // THROWS A CHECKED EXCEPTION WITHOUT DECLARING IT
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    throw (T)thrown;
  }
}
