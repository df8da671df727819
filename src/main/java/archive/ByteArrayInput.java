/*
 * Serves the bytes of a string, encoded as UTF-8 or as a given charset, as a stream that keeps its
 * read position and reports remaining and total length.
 */
package archive;

import java.io.UnsupportedEncodingException;

public final class ByteArrayInput extends MetaInputStream {

  private byte[] data;
  private int position;

  public ByteArrayInput(String s) {
    try {
      data = s.getBytes("UTF-8");
      position = 0;
    } catch (Throwable t) {
      t.printStackTrace();
    }
  }

  public ByteArrayInput(String s, String encoding) throws UnsupportedEncodingException {
    data = s.getBytes(encoding);
    position = 0;
  }

  public final int read(byte[] buf, int ofs, final int len) {

    int remaining;
    int l = len;
    // Requests are clamped to what is left, and -1 comes only when nothing is left and more was
    // asked: 5 bytes at position 3 with len 10 copies 2.
    if (l > (remaining = data.length - position)) {
      if (remaining == 0)
        return -1;
      l = remaining;
    }

    System.arraycopy(data, position, buf, ofs, l);
    position += l;

    return l;
  }

  public final int read() {
    if (position == data.length)
      return -1;
    return data[position++] & 0xFF;
  }

  @Override
  public final long remaining() {
    return data.length - position;
  }

  @Override
  public final long totalLength() {
    return data.length;
  }

}
