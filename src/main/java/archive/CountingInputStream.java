/*
 * Passes reads through to a wrapped stream and counts the bytes returned, reporting that count as
 * totalLength; remaining is always -1 because the size is unknown.
 */
package archive;

import java.io.IOException;
import java.io.InputStream;

public class CountingInputStream extends MetaInputStream implements Ready {

  private InputStream stream;
  private boolean closeUnderlying;
  private long count;

  public CountingInputStream(InputStream in) {
    stream = in;
    closeUnderlying = true;
    // -1 means nothing has been read yet, so totalLength stays -1 until the first read that does
    // not hit the end of the stream.
    count = -1;
  }

  public int read(final byte[] buf, final int ndx, final int len) throws IOException {
    int result = stream.read(buf, ndx, len);
    if (result == -1)
      return -1;
    if (count == -1)
      count = result;
    else
      count += result;
    return result;
  }

  public int read() throws IOException {
    int streamb = stream.read();
    if (streamb != -1) {
      if (count == -1)
        count = 1;
      else
        count++;
    }
    return streamb;
  }

  @Override
  public final long remaining() {
    return -1;
  }

  @Override
  public final long totalLength() {
    return count;
  }

  public int available() throws IOException {
    return stream.available();
  }

  public void close() throws IOException {
    if (closeUnderlying)
      stream.close();
  }

  @Override
  public final boolean isReady() {
    // Readiness is delegated when the wrapped stream can report it and is assumed true otherwise.
    if (stream instanceof Ready)
      return ((Ready) stream).isReady();
    return true;
  }

}
