package archive;

/**
 * Base of reference-counted objects: counts holds the reference counts.
 */
abstract class RefBase {
	int[] counts;
}
