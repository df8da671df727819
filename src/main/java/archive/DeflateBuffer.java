/*
 * Growable in-memory byte sink: writes append at count, the array grows when it is full, and reset
 * starts a new round while keeping the existing array if it is already large enough.
 */
package archive;

import java.io.OutputStream;

public final class DeflateBuffer
  extends OutputStream
{
  // Constructor
  // ****************************************************************************
  public DeflateBuffer(int size)
  {
    // A size of -1 selects a starting capacity of 32 bytes.
    if (size == -1) this.buf = new byte[32];
    else            this.buf = new byte[size];

    this.count = 0;
  }

  // API
  // ****************************************************************************
  public final void reset(int size)
  {
    this.count = 0;
    if (this.buf.length < size)
    {
      this.buf = new byte[size];
    }
  }

  /**
   * Returns the live backing array, which may be longer than the data; only the first count bytes
   * were written.
   */
  public final byte[] getBuffer()
  {
    return this.buf;
  }

  public final byte[] toByteArray()
  {
    byte[] newBuf = new byte[this.count];
    System.arraycopy(this.buf, 0, newBuf, 0, this.count);
    return newBuf;
  }

  // Helpers
  // ****************************************************************************
  private void grow(int minimumGrow)
  {
    byte[] oldBuf = this.buf;
    this.buf = new byte[oldBuf.length + minimumGrow];
    System.arraycopy(oldBuf, 0, this.buf, 0, oldBuf.length);
  }

  public final void write(int b)
  {
    if (this.count == this.buf.length) this.grow(32);
    this.buf[this.count++] = (byte)b;
  }

  public final void write(byte b[], int off, int len)
  {
    // Grows by the shortfall but by at least 32 bytes; e.g. count 30, len 10 and length 32 give
    // needed 8, raised to 32, so the new length is 64.
    if ((this.count + len) >= this.buf.length)
    {
      int needed;
      if (((needed=((this.count + len) - buf.length)) < 32)) needed = 32;

      this.grow(needed);
    }
    System.arraycopy(b, off, this.buf, this.count, len);
    this.count += len;
  }

  // Private
  // ****************************************************************************
  private int    count;
  private byte[] buf;
}
