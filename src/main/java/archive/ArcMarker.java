package archive;

/**
 * An empty class provided so other packages can quickly identify a corresponding {@link Class} object
 * for this package.
 *
 */
public class ArcMarker {}
