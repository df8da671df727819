/*
 * Maps a global entry index to an EntryLocation by walking ChunkRefs in list order and loading a
 * chunk's entry list on demand.
 */
package archive;

import java.lang.ref.SoftReference;
import java.util.Iterator;
import java.util.List;

public final class EntryLocator {
	private List chunks;

	public EntryLocator(final List chunks) {
		this.chunks = chunks;
	}

	/**
	 * Each chunk's count is subtracted until the index falls inside one: counts 10 and 5 with
	 * index 12 select the second chunk at position 2. The loaded list is held softly and reread
	 * once collected; null comes back past the end.
	 */
	public final EntryLocation getEntry(final long index) {
		long sum = index;
		List data = null;
		for (
			final Iterator iterator = chunks.iterator();
			iterator.hasNext();
		)
		{
			final ChunkRef ref = (ChunkRef) iterator.next();

			if (sum < ref.count) {
				final int idx = (int) sum;

				if (ref.cachedEntries != null) data = (List) ref.cachedEntries.get();

				if (data == null) {
					data = ref.reader.readEntryList(ref.offset);
					ref.cachedEntries = new SoftReference(data);
				}

				if (data == null) return null;
				if (idx >= data.size()) return null;

				return (EntryLocation) data.get(idx);
			}
			else {
				sum -= ref.count;
			}
		}

		return null;
	}
}
