package archive;

/**
 * A filter over objects.
 */
public interface Filter
{

    /**
     * Returns true for objects to keep.
     */
    boolean accepts(Object obj);
}
