/*
 * Writes through to a RandomAccessFile, always reports itself as seekable and moves the file
 * pointer on seek.
 */
package archive;

import java.io.IOException;
import java.io.RandomAccessFile;

public final class RandomAccessFileOutput extends SeekableOutputStream {

  private RandomAccessFile file;

  public RandomAccessFileOutput(RandomAccessFile raFile) {
    file = raFile;
  }

  public final void write(byte[] buf, int ndx, int len) throws IOException {
    file.write(buf, ndx, len);
  }

  @Override
  public final boolean isSeekable() {
    return true;
  }

  @Override
  public final void seek(long value) throws IOException {
    file.seek(value);
  }

  public final void write(int data) throws IOException {
    file.write(data);
  }

  public final void close() throws IOException {
    file.close();
  }

  /**
   * There is nothing to flush, because RandomAccessFile writes straight to the file without a
   * buffer.
   */
  public final void flush() {
  }
}
