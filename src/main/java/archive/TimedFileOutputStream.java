/*
 * Writes to a file and, when timing stats are given, reports each write's byte count and duration
 * to them through record.
 */
package archive;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public final class TimedFileOutputStream extends FileOutputStream {
  private TimingStats timingStats;

  public TimedFileOutputStream(File file, TimingStats stats) throws FileNotFoundException {
    super(file);
    timingStats = stats;
  }

  public final void write(int b) throws IOException {
    if (timingStats == null) {
      super.write(b);
      return;
    }

    long start = Time.nanoTime();
    super.write(b);
    timingStats.record(1, Time.nanoTime() - start);
  }

  public final void write(byte[] buf, int start, int len) throws IOException {
    if (timingStats == null) {
      super.write(buf, start, len);
      return;
    }

    long start2 = Time.nanoTime();
    super.write(buf, start, len);
    // Reports the requested length, so writing 100 bytes records 100 along with the time that
    // write took.
    timingStats.record(len, Time.nanoTime() - start2);
  }

}
