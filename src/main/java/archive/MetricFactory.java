package archive;

/**
 * Only the package can construct it, so LevenshteinMetric.INSTANCE is the only outside way to
 * reach one.
 */
public class MetricFactory {

    /**
     * Returns the name of this metric algorithm.
     *
     * @return The name of this metric.
     */
    public String getName() {
        // This name is the registry key, so lookups must use exactly "Levenshtein".
        return "Levenshtein";
    }

    /**
     * Creates and returns a new metric instance. The method never returns
     * <code>null</code>.
     *
     * @return Instance of StringMetric, never <code>null</code>
     */
    public StringMetric createMetric() {
        return new LevenshteinMetric();
    }

    MetricFactory() {}

}
