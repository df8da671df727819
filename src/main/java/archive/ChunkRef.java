/*
 * Records a reader, a start offset and an entry count for one block of entries in an archive.
 */
package archive;

import arc.archive.ca.impl.io.ArchiveReader;

import java.lang.ref.SoftReference;

public final class ChunkRef {
	ArchiveReader reader;

	long offset; 

	int count; 

	/**
	 * Filled in by EntryLocator on first load, and held softly so the entry list can be reclaimed.
	 */
	SoftReference cachedEntries;

	public ChunkRef(ArchiveReader reader, long offset, int count) {
		this.reader = reader;
		this.offset = offset;
		this.count = count;
		this.cachedEntries = null;
	}
}
