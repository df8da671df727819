/*
 * Holds an integer id; ArchiveWriter writes it for a reference, or writes 0 for null.
 */
package archive;

final class IdRef {
	int id;
}
