package archive;

/**
 * Measures the time since startTime, in System.currentTimeMillis() milliseconds.
 */
public final class ElapsedTimer {
    public long startTime;

    public ElapsedTimer() {
        this.startTime = System.currentTimeMillis();
    }

    public TimeSpan elapsed() {
        // The difference uses the wall clock, so it can come out negative if the system clock is
        // set back.
        return TimeSpan.fromMillis(System.currentTimeMillis() - this.startTime);
    }
}
