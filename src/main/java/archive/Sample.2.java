package archive;

/**
 * One timed value from the log; the timestamp is accepted but not kept.
 */
public final class Sample {
    double value;

    public Sample(long timestamp, double value) {
        this.value = value;
    }

}
