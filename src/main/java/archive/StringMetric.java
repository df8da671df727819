package archive;

/**
 * A specific string metric comparison algorithm contract.
 */
public interface StringMetric {

    /**
     * Computes the distance between two strings. The specific
     * algorithm does not matter.
     *
     * @param source The source string to compare to.
     * @param target The target string to compare against.
     * @return The distance between the two strings.
     */
    public int distance(String source, String target);
}
