/*
 * Forwards every byte written to the wrapped stream and feeds the same bytes into the given CRC-32
 * checksum, so the checksum reflects exactly what was passed on. Each write goes out before the
 * checksum update, so a write that throws leaves the checksum unchanged; close only closes the
 * wrapped stream.
 */
package archive;

import java.io.IOException;
import java.io.OutputStream;

public final class ChecksumOutputStream
  extends OutputStream
{
  public ChecksumOutputStream(OutputStream rawOutput, Crc32Checksum checksum)
  {
    this.out = rawOutput;
    this.checksum = checksum;
  }

  // OutputStream Interface
  //***************************************************************************
  public final void write(int b)
    throws IOException
  {
    this.out.write(b);
    this.checksum.update(b);
  }

  public final void write(byte[] b, int off, int len)
    throws IOException
  {
    this.out.write(b, off, len);
    this.checksum.update(b, off, len);
  }

  public final void close()
    throws IOException
  {
    this.out.close();
  }

  // Private
  // *************************************************************************
  private Crc32Checksum checksum;
  private OutputStream  out;
}
