/*
 * Reads a file through RandomAccessFileStream. When timing stats are given and no checksum is, it
 * stores how long the latest successful read took in the stats' elapsedNanos, replacing the
 * previous value.
 */
package archive;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public final class TimedFileInputStream extends RandomAccessFileStream {
  private TimingStats timingStats;
  private Crc32Checksum throttle;

  public TimedFileInputStream(File file, TimingStats stats, Crc32Checksum cksum)
      throws FileNotFoundException {
    super(file);
    timingStats = stats;
    throttle = cksum;
  }

  public final int read() throws IOException {
    // A non-null checksum turns timing off even when stats are given.
    if (timingStats == null || throttle != null)
      return super.read();
    long start = Time.nanoTime();
    int result;
    if ((result = super.read()) >= 0)
      timingStats.elapsedNanos = Time.nanoTime() - start;
    return result;
  }

  public final int read(byte[] buf, int ndx, int len) throws IOException {
    if (timingStats == null || throttle != null)
      return super.read(buf, ndx, len);
    long start = Time.nanoTime();
    int result;
    // A bulk read counts only when it returns bytes.
    if ((result = super.read(buf, ndx, len)) > 0)
      timingStats.elapsedNanos = Time.nanoTime() - start;
    return result;
  }

}
