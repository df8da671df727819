/*
 * Wraps a stream so that reads stop after a fixed number of bytes, tracking the position within
 * that window; a length of -1 means no limit. Reads are clamped to what is left, and an early end
 * of the wrapped stream is an error when a length is set. Seeking is passed to the wrapped stream
 * only when it is a MetaInputStream. After close the stream reference is dropped, so the bulk read
 * returns -1 and remaining and totalLength return 0.
 */
package archive;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public final class BoundedInputStream extends MetaInputStream {
  private InputStream stream;
  private long length;
  private long position;

  private boolean open;

  public BoundedInputStream(final InputStream in, final long len) {
    stream = in;
    length = len;
    position = 0;
    open = true;
  }

  @Override
  public final long position() {
    return position;
  }

  @Override
  public final boolean isSeekable() {
    if (stream instanceof MetaInputStream) {
      MetaInputStream fs;
      return (fs = (MetaInputStream) stream).isSeekable();
    }
    return false;
  }

  @Override
  public final long seek(final long value) {
    try {
      if (value == position)
        return position;

      if (stream instanceof MetaInputStream) {
        MetaInputStream fs;
        long streamPosition;
        if ((streamPosition = (fs = (MetaInputStream) stream).position()) < 0)
          throw new IOException("Invalid stream position: " + streamPosition);
        // complement is where this window starts in the wrapped stream: a wrapped position of 1100
        // with position 100 gives 1000, so seek(50) asks the wrapped stream for 1050 and stores
        // 1050 - 1000 = 50.
        long complement = streamPosition - position;
        if (length != -1 && value >= length)
          throw new IOException("Attempt to seek past end of stream (size=" + length + "): " + value);
        return (position = fs.seek(complement + value) - complement);
      }

      // A wrapped stream that cannot seek leaves the position unchanged.
      return position;
    } catch (Throwable t) {
      // Checked exceptions escape unchanged even though seek declares none.
      throw sneakyThrow(t);
    }
  }

  public final int read(final byte[] buf, final int ndx, int len) throws IOException {
    if (stream == null)
      return -1;

    if (position == length)
      return -1;

    // Example: length 10, position 8 and len 5 cut the request to 2.
    if (length != -1 && position + len > length)
      len = (int) (length - position);

    int result = stream.read(buf, ndx, len);
    if (result == -1) {
      if (length == -1)
        return result;
      throw new EOFException("End of stream found (EOF). Attempting to read " + len +
          " byte(s). Read " + position + " byte(s) so far. Expected to read a total of " + length + " byte(s)");
    }

    if (result < -1)
      throw new IOException("Underlying stream indicated it has read less than -1 bytes: " + result);

    position += result;

    return result;
  }

  public final int read() throws IOException {
    if (position == length)
      return -1;
    int result;
    if ((result = stream.read()) >= 0)
      position++;
    return result;
  }

  @Override
  public final long remaining() {
    if (stream == null)
      return 0;
    return length - position;
  }

  @Override
  public final long totalLength() {
    if (stream == null)
      return 0;
    return length;
  }

  @Override
  public final void drain() throws IOException {
    // Skips the remaining bytes, advancing the position by what skip actually consumed.
    while (remaining() > 0) {
      // skip may consume fewer bytes than asked; when it consumes none, a single read tells a
      // stalled stream from one that has ended.
      long skipped = stream.skip(remaining());
      if (skipped > 0)
        position += skipped;
      else if (read() < 0)
        throw new EOFException("End of stream found (EOF) while draining. Read " + position +
            " byte(s) so far. Expected to read a total of " + length + " byte(s)");
    }
  }

  public final void close() throws IOException {
    if (open) {
      stream.close();
      stream = null;
      open = false;
    }
  }

  // rethrows a checked exception from a method that does not declare it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
    throw (T) t;
  }

}
