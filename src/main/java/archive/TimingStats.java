/*
 * Holds an Environment sink and elapsedNanos, which the timed input streams overwrite on each
 * read.
 */
package archive;

public final class TimingStats {
  private Environment sink;

  long elapsedNanos;

  public TimingStats(Environment sink) {
    this.sink = sink;
  }

  public final void record(long bytes, long interval) {
    Environment s = sink;
    long el = elapsedNanos;
  }

}
