/*
 * Streams one source file into the given output as a single archive entry. writeTo announces the
 * entry, opens the source and copies exactly its length through the compiler's progress-reporting
 * stream. It then counts the entry as processed and announces its end. failOnError and
 * reportErrors decide whether a failure throws or returns false, and checked exceptions leave
 * writeTo undeclared through rethrow.
 */
package archive;

import arc.file.matching.FileSystemCompiler;
import arc.streams.StreamCopy;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.util.List;

final public class FileStreamEntry extends Object implements ArchiveOutput
{
  private FileSystemCompiler compiler;
  private File file;
  private File sourceFile;
  private FileTask construct;
  private String entryName;
  private long fileSize;
  private boolean failOnError;
  private ImportProgressListener listener;
  private boolean reportErrors;
  private String fileDescription;

  public FileStreamEntry(final FileSystemCompiler compiler,final File file,
    final File sourceFile,final FileTask construct,final String entryName,
    final long fileSize,final boolean failOnError,
    final ImportProgressListener listener,
    final boolean reportErrors,final String fileDescription)
  {
    super();
    this.compiler = compiler;
    this.file = file;
    this.sourceFile = sourceFile;
    this.construct = construct;
    this.entryName = entryName;
    this.fileSize = fileSize;
    this.failOnError = failOnError;
    this.listener = listener;
    this.reportErrors = reportErrors;
    this.fileDescription = fileDescription;
  }

  @Override
  final public File getFile() { return this.file; }

  /**
   * The entry list holds only the source file, not the destination file returned by getFile.
   */
  @Override
  final public List getEntries() { return Util.asList(new File[]{this.sourceFile}); }

  @Override
  final public boolean writeTo(final OutputStream rawOutputStream)
  {
    try
    {
      FileSystemCompiler.notifyBegin(this.compiler,this.construct,
        this.entryName,this.fileSize);

      final FileInputStream inputStream;

      // An open failure propagates only when failOnError is set; otherwise the entry is skipped
      // with false, and notifyEnd is never sent.
      try
      {
        inputStream = new FileInputStream(this.sourceFile);
      }catch(final Throwable throwable)
      {
        if (this.failOnError)
        {
          throw throwable;
        }else return(false);
      }

      try
      {
        try
        {
          // The raw stream is closed even when the copy fails; the byte count comes from
          // FileUtils.length of the source.
          StreamCopy.copyLength(inputStream,
            FileSystemCompiler.progressOutput(this.compiler,rawOutputStream,
            this.listener),FileUtils.length(this.sourceFile));
        }finally { rawOutputStream.close(); }
      }catch(final Throwable throwable)
      {
        throwable.printStackTrace();
        // Every copy failure is printed; when either flag is set, it becomes an exception that
        // wraps the cause, so failOnError false with reportErrors true still throws.
        if (this.failOnError || this.reportErrors)
        {
          // A null construct name is shown as <unnamed> in the message.
          throw new Exception("Error processing file: "+this.fileDescription+
            " [construct: "+(this.construct.name == null?"<unnamed>":this.construct.name)+
            "]: "+throwable.getClass()+": "+throwable.getMessage(),throwable);
        }
        return(false);
      }finally
      {
        // The source stream is closed on success, on the false return and when an exception is
        // thrown.
        inputStream.close();
      }

      // These calls are reached only after a successful copy, so the processed count and notifyEnd
      // match the entries actually written.
      FileSystemCompiler.incrementProcessed(this.compiler);
      FileSystemCompiler.notifyEnd(this.compiler,this.construct,this.entryName,
        this.fileSize);

      return(true);
    }catch(final Throwable throwable)
    {
      // Exceptions from the open or the copy, such as IOException or the wrapping Exception, pass
      // through as they are and are not wrapped in a RuntimeException.
      throw rethrow(throwable);
    }
  }

  /**
  * Rethrows a checked exception without declaring it.
  */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(
    final Throwable throwable) throws T
  {
    // Erasure makes this cast unchecked, so the throwable leaves as it is; the RuntimeException
    // return type only lets callers write throw rethrow(...).
    throw (T)throwable;
  }

}  // end of class.
