/*
 * Accepts a regular file whose bytes contain the pattern inside the configured window. It opens
 * the file and hands the search to ByteSequenceScanner.
 */
package archive;

import arc.file.matching.FileSystemCompiler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
* Searches for the byte sequence <i>pattern</i> in the range beginning at
* <i>offset</i> and ending at <i>limit</i> bytes into the file.
*/
final public class ContentMatchConstruct extends FileTask
{
  private long offset;

  private long limit;

  private byte[] pattern;

  public ContentMatchConstruct(final String name,final String pattern,
    final long offset,final long limit)
  {
    // The String form turns the pattern into bytes with the platform default charset, and it
    // passes null instead of the name.
    this(null,pattern.getBytes(),offset,limit);
  }

  public ContentMatchConstruct(final String name,final byte[] pattern,
    final long offset,final long limit)
  {
    super(name);
    this.pattern = pattern;
    this.offset = offset;
    this.limit = limit;
  }

  @Override
  public final boolean process(final FileSystemCompiler compiler,
    final FileCursor activeNode) throws IOException
  {
    final File activeFile = activeNode.fileAt(0);
    // Directories are rejected before any stream is opened.
    if (activeFile.isDirectory()) return(false);

    final FileInputStream fileReader = new FileInputStream(activeFile);
    final ByteSequenceScanner searchStream = new ByteSequenceScanner(
      fileReader);
    try
    {
      // A limit of -1 restricts the window to pattern.length bytes starting at offset; for
      // example, offset 4 with a 3-byte pattern searches only bytes 4 to 6.
      return(searchStream.findSequence(this.pattern,this.offset,this.limit));
    }finally
    {
      // Closing the scanner closes the pushback stream it wraps and, with it, the file stream,
      // whether the search returns or throws.
      searchStream.close();
    }
  }

}  // end of class.
