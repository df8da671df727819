/*
 * Writes a set of files into one archive stream. writeTo wraps the raw output in a BufferedStorage
 * writer. Then, for each listed file, it announces the file, checks that the construct can read
 * it, compiles its tree and copies it as an entry. A failed compile ends the loop with false, and
 * the writer is prepared in a finally block whatever the outcome.
 */
package archive;

import arc.archive.ArchiveXmlOutput;
import arc.file.matching.FileSystemCompiler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

final public class FileListEntry extends Object implements ArchiveOutput
{
  private FileSystemCompiler compiler;
  private File file;
  private List files;
  private int compressionLevel;
  private FileTask construct;
  private ImportProgressListener listener;
  private String rootName;

  public FileListEntry(final FileSystemCompiler compiler,final File file,
    final List files,final int compressionLevel,final FileTask construct,
    final ImportProgressListener listener,final String rootName)
  {
    super();
    this.compiler = compiler;
    this.file = file;
    this.files = files;
    this.compressionLevel = compressionLevel;
    this.construct = construct;
    this.listener = listener;
    this.rootName = rootName;
  }

  @Override
  final public File getFile() { return this.file; }

  @Override
  final public List getEntries() { return this.files; }

  @Override
  final public boolean writeTo(final OutputStream rawOutputStream) throws
    ArchiveXmlOutput.ExInvalidType,FileSystemCompiler.ExTerminated,
    IOException,InterruptedException
  {
    /* Collect 'n create the archive.
    */
    final ArchiveEntryWriter archiveStreamWriter = new BufferedStorage(
      rawOutputStream,this.compressionLevel,null,true);

    try
    {
      for(int allSoFar = 0; allSoFar < this.files.size(); allSoFar++)
      {
        final File file = (File)this.files.get(allSoFar);
        // The absolute path is the name given to notifyBegin and, after parentRelativePath, the
        // path passed to copyEntry.
        final String relativeName = file.getAbsolutePath();
        // Directories and other non-regular files are reported with size 0.
        final long fileSize = file.isFile()?FileUtils.length(file):0;
        FileSystemCompiler.notifyBegin(this.compiler,this.construct,relativeName,fileSize);

        // An unreadable file is still announced by notifyBegin, but it is neither copied nor
        // counted as processed.
        if (this.construct.isReadable(this.compiler,file))
        {
          // Returning false abandons the remaining files; entries already copied are not removed
          // by this method.
          if (!this.compiler.compileTree(this.construct,file)) return(false);

          FileSystemCompiler.copyEntry(this.compiler,this.construct,
            this.listener,archiveStreamWriter,FileSystemCompiler.parentRelativePath(
            this.compiler,relativeName),file,this.rootName);

          FileSystemCompiler.incrementProcessed(this.compiler);
        } // end if (construct.isReadable(file)).
      } // end for(allSoFar < files.size()).

      return(true);
    }finally
    {
      // Close the archive file.
      archiveStreamWriter.prepare();
    }
  }

}  // end of class.
