/*
 * Accepts a directory when the wrapped task accepts any of its entries. The directory is walked
 * with a FileListing, which is offered to the wrapped task as the cursor.
 */
package archive;

import arc.file.matching.FileSystemCompiler;

import java.io.File;
import java.io.IOException;

final public class RecursiveSearchConstruct extends DirectoryTask
{

  private FileTask construct;

  public RecursiveSearchConstruct(final String name,final FileTask construct)
  {
    super(null);
    this.construct = construct;
  }

  @Override
  public final boolean process(final FileSystemCompiler compiler,
    final FileCursor activeNode) throws IOException
  {
    final File activeFile = activeNode.fileAt(0);
    if (activeFile.isDirectory())
    {
      final FileListing fileListing = new FileListing(activeFile);
      while(fileListing.hasRemaining())
      {
        // next is called only after a rejection, so the walk stops at the first accepted entry; a
        // non-directory or an exhausted listing gives false.
        if (this.construct.process(compiler,fileListing)) return(true);
        fileListing.next();
      }
    }
    return(false);
  }

}  // end of class.
