/*
 * Reads through a DigestingInputStream with the given checksum and, whenever timing stats are
 * given, overwrites their elapsedNanos with the duration of each read that returns data.
 */
package archive;

import java.io.IOException;

public final class TimedInputStream extends DigestingInputStream {

  private TimingStats timingStats;

  public TimedInputStream(MetaInputStream ds, Crc32Checksum checksum, TimingStats timingStats) {
    super(ds, checksum);
    this.timingStats = timingStats;
  }

  public final int read() throws IOException {
    if (timingStats == null)
      return super.read();

    long start = Time.nanoTime();
    int result;
    // End of stream, -1, leaves the last recorded time in place.
    if ((result = super.read()) >= 0)
      timingStats.elapsedNanos = Time.nanoTime() - start;
    return result;
  }

  public final int read(byte[] buf, int ndx, int len) throws IOException {
    if (timingStats == null)
      return super.read(buf, ndx, len);

    long start = Time.nanoTime();
    int result;
    if ((result = super.read(buf, ndx, len)) > 0)
      timingStats.elapsedNanos = Time.nanoTime() - start;
    return result;
  }

}
