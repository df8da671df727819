/*
 * Reads a sequential archive of entries from a MetaInputStream. A header with the name, metadata
 * XML, entry count and first offset-table position is read through a DecompressingReader; then
 * getNextEntry walks marker values and returns each entry as a length-bounded stream. The previous
 * entry's stream is drained before the next read, and the stored checksum that follows it is
 * compared with the reader's length. When the header gives a table offset and the source is
 * seekable, getEntryAt follows a chain of offset tables to jump straight to an entry. Every
 * failure is rethrown unchecked as the original throwable.
 */
package archive;

import arc.xml.XmlDoc;

import java.io.IOException;
import java.io.StringReader;
import java.util.Arrays;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public final class CompactArchiveReader extends ArchiveInput {
	private MetaInputStream source;
	private DecompressingReader entryReader;
	private boolean started;
	public int entryCount;
	private long entryNumber; /* Relative number of current entry */
	/**
	 * The entry handed out last; its stream is drained before anything further is read.
	 */
	private CompactArchiveEntry lastEntry;

	public int version;
	public String archiveName;

	public String metadataXml;

	/**
	 * Offset of the first table in the chain; -1 means random access is unavailable.
	 */
	private long firstRatOffset;
	/**
	 * ratBase and ratOffsets cache the table loaded last, so nearby lookups can skip the chain
	 * walk.
	 */
	private long ratBase;
	private long ratOffsets[];

	public CompactArchiveReader(final MetaInputStream input) {
		this(input, false);
	}

	private CompactArchiveReader(
		final MetaInputStream input,
		final boolean dummy)
	{
		this.source = input;
		ratBase = -1;
		ratOffsets = null;

		// Rewinding and random access are both gated on this flag, which is set only for a
		// seekable source.
		if (source.isSeekable()) started = true;

		readHeader(source, false);
	}

	public CompactArchiveReader(
		final MetaInputStream input,
		final int archiveStyle,
		final boolean dummy)
		throws IOException
	{
		// Style 2 always needs seeking, so a non-seekable input is first cached through
		// TempFileCacheStream.
		if (archiveStyle == 2) {
			if (input.isSeekable()) {
				source = input;
			}
			else {
				source = new TempFileCacheStream(null, input);
			}

			started = true;
		}
		else {
			source = input;
			started = input.isSeekable();
		}

		ratBase = -1;
		ratOffsets = null;

		// With the flag true, the magic number and version are not read, and version is simply set
		// to 2.
		readHeader(source, true);
	}

	public final XmlElement getMetadata()
		throws ParserConfigurationException, SAXException, XmlDoc.ExParseError
	{
		// A header with no metadata string yields null rather than an empty document.
		if (metadataXml == null) return null;

		final XmlDoc doc = new XmlDoc();
		doc.parse(new StringReader(metadataXml));
		return doc.getRoot();
	}

	@Override
	public final boolean supportsRandomAccess() {
		if (firstRatOffset == -1) return false;

		return true;
	}

	@Override
	public final boolean canRewind() throws IOException {
		// Seeks to zero and rereads the header with magic and version checked, which resets the
		// reader and entryNumber; returns false without touching the stream when seeking is
		// unavailable.
		if (started) {
			source.seek(0);

			readHeader(source, false);

			return true;
		}

		return false;
	}

	@Override
	public final long getPosition() {
		return entryNumber;
	}

	@Override
	public final Resource getNextEntry(final boolean checksum) {
		boolean v = true;
		long lc = 0;
		long l;
		String id, name;
		boolean deflated;
		long dataLength;

		try {

			// Draining moves the reader past the previous entry's data; the length it then reports
			// is what the stored checksum must equal.
			if (lastEntry != null) {
				final CompactArchiveEntry r = lastEntry;
				r.stream.drain();
				v = entryReader.isChecksummed();
				if (v) lc = entryReader.getLength();
			}

			boolean more = true;

			while (more) {
				// Marker loop: -1 ends the archive, checksum and table blocks are consumed, and
				// the loop stops at an entry-start marker.
				l = entryReader.readLong();

				if (l == -1) return null;

				/* Checksum of the previous entry. */
				if (l == 280379743338241L) {
					l = entryReader.readLong();
					// Before the first entry lc is still 0, so a checksum block there must store 0
					// or the archive is rejected.
					if (v && lc != l) {
						throw new java.lang.Exception("Archive is corrupt at entry number "
								+ entryNumber + ": invalid CRC value. Expected "
								+ l + " found: " + lc);
					}

					continue;
				}

				/* Start of the next entry. */
				if (l == 280379743338240L) {
					more = false;
					continue;
				}

				/* Random access table. */
				if (l == 280379743338242L) {

					skipRatEntry();
					continue;
				}

				throw new java.lang.Exception(
					"Archive is corrupt at entry number " + entryNumber
							+ ": invalid entry type: " + l);

			}

			entryNumber++;

			id = entryReader.readString();
			name = entryReader.readString();
			deflated = entryReader.readBoolean();
			dataLength = entryReader.readLong();

			// -1 is rejected here rather than being passed on as the stream's bound.
			if (dataLength == -1) {
				throw new java.lang.Exception(
					"Archive contains an undefined length (-1) for entry: "
							+ entryNumber + " name=" + id);
			}

			entryReader.rewindTo(dataLength);
			// The returned stream stops after dataLength bytes, keeping callers from reading into
			// the next marker.
			final BoundedInputStream is = new BoundedInputStream(entryReader, dataLength);
			is.setName(name);

			lastEntry = new CompactArchiveEntry(id,
				name,
				deflated,
				new WrapperInputStream(is),
				dataLength);

			return lastEntry;
		} catch (final Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Consumes one table block after its marker: an int, the next-table offset, an entry count,
	 * that many offsets, and a closing end marker that must be present.
	 */
	private void skipRatEntry() {
		try {
			int i1;
			long l1;

			i1 = entryReader.readInt();
			l1 = entryReader.readLong();

			i1 = entryReader.readInt();

			for (int i = 0; i < i1; i++) {
				l1 = entryReader.readLong();
			}

			l1 = entryReader.readLong();
			if (l1 != 280379743338243L) {
				throw new java.lang.Exception(
					"Archive is corrupt - missing end of RAT entry.");
			}

		} catch (final Throwable t) {
			throw sneakyThrow(t);
		}
	}

	@Override
	public final Resource getEntryAt(long entryNo) {
		try {
			// Without a table chain or a seekable source, the base class's lookup is used.
			if (!supportsRandomAccess() || !started) {
				return super.getEntryAt(entryNo);
			}

			// A hit in the cached table skips the chain walk; otherwise the cache is cleared and
			// ratBase restarts at 0.
			if (
				ratOffsets != null
						&& ratBase != -1
						&& (entryNo - ratBase) > 0
						&& (entryNo - ratBase) < ratOffsets.length
			)
			{
				final long offset = ratOffsets[(int) (entryNo - ratBase)];

				entryReader.skipTo(offset);
				lastEntry = null;
				return getNextEntry(false);
			}
			else {
				ratBase = 0;
				ratOffsets = null;
			}

			long offset = firstRatOffset;
			int i, sLen;
			long rData;

			// Tables are walked in chain order, and each table covering fewer entries than the
			// remaining index is skipped by subtracting its count. Example: tables of 500 and 800
			// entries with entryNo 620 select the second table at index 120.
			while (offset != -1) {

				entryReader.skipTo(offset);

				long l1;

				l1 = entryReader.readLong();

				if (l1 != 280379743338242L) {
					throw new Exception(
						"Archive is corrupt. Did not find RAT at: " + offset);
				}

				sLen = entryReader.readInt();
				offset = entryReader.readLong();
				rData = entryReader.readInt();

				if (rData < 0) {
					throw new Exception(
						"Archive is corrupt. Invalid RAT entry count at: " + offset);
				}

				if (entryNo >= rData) {
					entryNo -= rData;
					ratBase += rData;
					continue;
				}

				// The array starts at no more than 1024 slots and doubles, capped at the count;
				// for 3000 entries it grows 1024, 2048, 3000.
				long[] offsets = new long[(int) Math.min(rData, 1024)];

				for (i = 0; i < rData; i++) {
					if (i == offsets.length) {
						offsets = Arrays.copyOf(offsets,
							(int) Math.min(rData, offsets.length * 2L));
					}
					offsets[i] = entryReader.readLong();
				}

				ratOffsets = offsets;

				break;
			}

			// An index beyond every table returns null.
			if (ratOffsets == null) return null;

			final long outOffset = ratOffsets[(int) entryNo];
			entryReader.skipTo(outOffset);
			// Clearing lastEntry stops getNextEntry from draining a stream that no longer matches
			// the reader's position.
			lastEntry = null;
			return getNextEntry(false);
		} catch (final Throwable t) {
			throw sneakyThrow(t);
		}
	}

	private void readHeader(final MetaInputStream reader, final boolean validate) {
		try {
			{
				// A new reader per call discards state from earlier reads, which canRewind relies
				// on.
				this.entryReader = new DecompressingReader(reader);

				if (!validate) {
					long magic = entryReader.readLong();
					if (magic != 132623518077183L) {

						throw new java.lang.Exception(
							"Not an Acme archive. Invalid magic number");
					}

					version = entryReader.readInt();

					if (version != 2) {
						throw new java.lang.Exception(
							"Archive version not supported. Found version "
									+ version
									+ " but this reader supports version 2");
					}
				}
				else {
					version = 2;
				}

				archiveName = entryReader.readString();
				metadataXml = entryReader.readString();

				entryCount = entryReader.readInt();
				firstRatOffset = entryReader.readLong();

				// Inflation is switched on only after the plain header fields are read, and only
				// when there are entries.
				if (entryCount > 0) entryReader.enableInflation();

				entryNumber = 0;
				lastEntry = null;

				return;
			}

		} catch (final Throwable t) {
			throw sneakyThrow(t);
		}
	}

	@Override
	public final void close() throws IOException {
		// Nulling each field makes a second close do nothing.
		if (entryReader != null) {
			entryReader.close();
			entryReader = null;
		}

		if (source != null) {
			source.close();
			source = null;
		}
	}

	// Rethrows a throwable without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable t) throws T {
		// T is inferred as RuntimeException at the call site, so checked exceptions escape
		// undeclared; the return type lets callers write throw.
		throw (T) t;
	}
}
