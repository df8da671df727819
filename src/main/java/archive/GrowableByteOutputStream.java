/*
 * Collects written bytes in an array and decodes them with a settable charset, UTF-8 by default,
 * when decode or toString is called.
 */
package archive;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public final class GrowableByteOutputStream extends OutputStream {

  private byte[] buffer;
  private int size;
  private String charset;

  public GrowableByteOutputStream() {
    buffer = new byte[32];
    size = 0;
    charset = "UTF-8";
  }

  public GrowableByteOutputStream(int initialSize) {
    // -1 selects the default capacity of 32.
    if (initialSize == -1)
      buffer = new byte[32];
    else
      buffer = new byte[initialSize];
    size = 0;
    charset = "UTF-8";
  }

  public final void setCharset(String s) {
    charset = s;
  }

  public final String toString() {
    try {
      return decode();
    }
    catch (Throwable t) {
      return t.getLocalizedMessage();
    }
  }

  public final String decode() throws UnsupportedEncodingException {
    return new String(buffer, 0, size, charset);
  }

  public final void write(int i) {
    int l = buffer.length;
    if (size == l) {
      // Grows by a fixed 32 bytes, so the 33rd write into a 32-byte buffer moves the data into a
      // 64-byte one.
      byte[] temp = new byte[l + 32];
      System.arraycopy(buffer, 0, temp, 0, l);
      buffer = temp;
    }

    buffer[size++] = (byte) i;
  }

}
