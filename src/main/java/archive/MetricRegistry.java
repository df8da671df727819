package archive;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The string metric factory manages string metric algorithms.
 */
public final class MetricRegistry {

    /** Current supported metric algorithms. */
    private static final Map metrics = new HashMap();

    /** The default metric to be used (when all else fails). */
    private static final MetricFactory defaultMetric =
        LevenshteinMetric.INSTANCE;

    // register the Levenshtein metric
    static {
        // Reading INSTANCE here forces LevenshteinMetric to initialize first, so the factory is
        // never null when it is registered.
        final MetricFactory factory = LevenshteinMetric.INSTANCE;
        metrics.put(factory.getName(), factory);
    }

    /**
     * Returns the specified string metric type.
     *
     * @param metricType Case sensitive algorithm type to use.
     * @return The metric type specified.
     * @exception Exception Thrown if there is no metric of the provided type
     * known.
     */
    public static StringMetric getMetric(final String metricType)
        throws Exception {
        // The lookup is case sensitive because it uses the HashMap key as given; a null key simply
        // finds nothing.
        final MetricFactory factory =
            (MetricFactory) metrics.get(metricType);

        if (factory == null) {
            // An unknown name throws rather than falling back to the default metric.
            throw new Exception(
                "No such metric: " + metricType);
        }

        // Each call returns a new metric instance, so callers never share one.
        return factory.createMetric();
    }

    /**
     * Returns the default string metric supported.
     *
     * @return The default metric.
     */
    public static StringMetric getDefaultMetric() {
        return defaultMetric.createMetric();
    }

    /**
     * Returns a description of the currently implemented metrics.
     *
     * @return A description of currently supported metrics.
     */
    public static String describeMetrics() {
        String description = "The current implemented algorithms are ";
        String sep = "";

        // HashMap iteration order is unspecified, so the listed names may come out in any order
        // once more metrics are added.
        final Iterator fit = metrics.values().iterator();
        while (fit.hasNext()) {
            final MetricFactory factory =
                (MetricFactory) fit.next();
            description += sep + "\"" + factory.getName() + "\"";
            // The separator is empty before the first name, giving e.g. "\"A\", \"B\"" with no
            // leading comma.
            sep = ", ";
        }

        description += ". The default algorithm is " + defaultMetric.getName();

        return description;
    }
}
