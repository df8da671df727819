/*
 * Reads through a MetaInputStream and adds every byte it returns to a CRC-32 checksum. Position,
 * remaining, total length and available come from the source unchanged, and close closes the
 * source because closeUnderlying is set to true in the constructor.
 */
package archive;

import java.io.IOException;

public class DigestingInputStream extends MetaInputStream
{
  // Constructor
  // ***************************************************************************
  public DigestingInputStream(MetaInputStream source, Crc32Checksum digest)
  {
    this.source = source;
    this.closeUnderlying = true;
    this.checksum = digest;
  }
  
  // InputStream API
  // ***************************************************************************
  public final long position()
    throws IOException
  {
    return this.source.position();
  }
  
  public int read(byte[] b, int off, int len)
    throws IOException
  {
    int readCount;
    // Only the readCount bytes actually returned are digested; end of stream (-1) leaves the
    // checksum untouched.
    if ((readCount = this.source.read(b, off, len)) == -1) return readCount;
    this.checksum.update(b, off, readCount);
    return readCount;
  }
  
  public int read()
    throws IOException
  {
    int b;
    if ((b = this.source.read()) == -1) return b;
    this.checksum.update((byte)b);
    return b;
  }
  
  public int available()
    throws IOException
  {
    return this.source.available();
  }
  
  public final long remaining()
  {
    return this.source.remaining();
  }
  
  public final long totalLength()
  {
    return this.source.totalLength();
  }
  
  public void close()
    throws IOException
  {
    if (this.closeUnderlying) this.source.close();
  }
  
  // Private
  // ***************************************************************************
  private MetaInputStream source;
  private boolean closeUnderlying;
  private Crc32Checksum checksum;
}
