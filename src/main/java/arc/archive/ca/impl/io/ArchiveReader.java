package arc.archive.ca.impl.io;

import archive.ByteUtil;
import archive.Chunk;
import archive.ChunkEntry;
import archive.ChunkListener;
import archive.ChunkRef;
import archive.EntryLocator;
import archive.EntryLocation;
import archive.MetaInputStream;
import archive.ReaderWorker;
import archive.SimpleMimeType;
import archive.Util;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Stack;
import java.util.zip.CRC32;

/**
 * An Archive reader. Opens an stream of data and reads chunks off the
 * underlying stream.
 * <p>
 * The ArchiveReader class implements methods to read a list of entry lists by
 * using {@link #readEntryList(long)} and read chunks by using
 * {@link #readChunk(ChunkDataAction)}.
 * <p>
 * <b>Important:</b> The reader must be notified after reading a chunk, using
 * {@link #notifyChunk(Chunk)}, which will notify the listener.
 */
public final class ArchiveReader {

	private MetaInputStream source;
	private long startOffset;
	private CRC32 crc;
	private byte[] buffer;
	private ChunkEntry currentEntry;
	private List threads;
	public ChunkListener listener;
	private Stack idleThreads;
	private int activeThreads;
	private EntryLocator toc;
	private long pendingSkip;
	private boolean verifyCrc;
	public boolean tocEnabled;
	private Charset charset;
	private boolean locked;
	private int waiters;
	private long currentChunkId;

	/**
	 * Constructs a new ArchiveReader instance encapsulating the specified source
	 * input stream.
	 * 
	 * @param source
	 *            Underlying input stream
	 */
	public ArchiveReader(MetaInputStream source, long startOffset, int fileVersion) {
		this.source = source;
		this.startOffset = startOffset;
		crc = null;
		buffer = new byte[44];
		currentEntry = null;
		threads = null;
		toc = null;
		pendingSkip = 0;
		verifyCrc = true;
		tocEnabled = true;
		charset = null;
	}

	/**
	 * Opens a input stream check desired format and read various chunks.
	 */
	public final void open() {
		// The charset must be set before readHeader, because decoding the header comment and every
		// later name depends on it.
		charset = Charset.forName("UTF8");
		if (startOffset == 0) {
			// Stand alone archive
			readHeader(true);
		} else {
			// Archive embedded in the middle of a stream
			readHeader(false);
		}
	}

	/**
	 * Close the archive.
	 */
	public final synchronized void close() throws IOException {
		if (threads != null) {
			// Kill existing threads
			for (Object thread2 : threads) {
				ReaderWorker thread = (ReaderWorker) thread2;
				thread.terminate();
			}
			threads = null;
		}

		// Wait for all threads to exit
		while (activeThreads > 0) {
			try {
				wait();
			} catch (Throwable ignore) {
			}
		}

		if (source != null) {
			// The lock is taken so that a read still in progress finishes before the source is
			// closed.
			lock();
			try {
				source.close();
				source = null;
			} finally {
				unlock();
			}
		}
	}

	/**
	 * Reads the TOC from the stream.
	 * 
	 * @return TOC found in the stream, or <code>null</code> if the stream does not
	 *         have a TOC
	 */
	public final EntryLocator readToc() {
		try {
			if (!tocEnabled) {
				return null;
			}

			if (toc != null) {
				// TOC already read
				return toc;
			}

			if (!this.source.isSeekable()) {
				// Cannot read TOC. Stream not seekable
				return null;
			}

			// Save the stream position
			lock();
			try {
				// The saved position is restored in the finally block below while the lock is
				// still held, so no other reader ever sees the stream at the trailer.
				long oldPosition = this.source.position();

				try {
					// Seek to the last TOC entry at the end of the stream
					this.source.seek(this.source.totalLength() - 32);

					// List of TOC entries
					List tmpToc = new ArrayList();

					byte[] cache = new byte[32];

					if (!readFully(cache, 32)) {
						return null;
					}

					// Get Last toc entry
					int chunkType = ByteUtil.readInt(cache, 0);
					long tocEntryOffset = ByteUtil.readLong(cache, 8);
					long totalNumberOfEntries = ByteUtil.readLong(cache, 16);
					long totalNumberOfChunks = ByteUtil.readLong(cache, 24);

					if (chunkType != 5) {
						throw new Exception(
								"Unexpected Chunk Type. Expected LAST_TOC_ENTRY, found " + chunkType);
					}

					cache = new byte[20];

					// TOC entries form a chain from the end of the file toward its start, and each
					// one holds the offset of the previous entry. An offset of zero or less ends
					// the walk.
					while (tocEntryOffset > 0) {

						this.source.seek(tocEntryOffset);

						if (!readFully(cache, cache.length)) {
							return null;
						}

						long thisTocOffset = tocEntryOffset;

						// Reads the chunk
						chunkType = ByteUtil.readInt(cache, 0);
						tocEntryOffset = ByteUtil.readLong(cache, 8);
						int sizeOfTocEntry = ByteUtil.readInt(cache, 16);

						if (chunkType != 4) {
							throw new Exception(
									"Unexpected Chunk Type. Expected TOC_ENTRY, found " + chunkType);
						}

						// Construct TOC entry and add to the list
						ChunkRef tocEntry = new ChunkRef(this, thisTocOffset, sizeOfTocEntry);
						tmpToc.add(tocEntry);
					}

					if (tmpToc.size() > 0) {
						// The walk collects entries in reverse, so reversing restores file order.
						// An empty chain leaves toc null, and the TOC will be read again on the
						// next call.
						Collections.reverse(tmpToc);
						toc = new EntryLocator(tmpToc);
					}

					return toc;
				} finally {
					// Return back to previous position
					this.source.seek(oldPosition);
				}
			} finally {
				unlock();
			}
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * Reads from the given location in the stream and construct a list of entries.
	 * 
	 * @param offset
	 *            Start of entry list
	 * @return List of stream elements
	 */
	public final List readEntryList(long offset) {
		try {
			lock();
			try {

				// Position the stream at the entry list
				this.source.seek(offset);

				if (!readFully(this.buffer, 8)) {
					throw new Exception("Unexpected end of stream: " + offset);
				}

				return parseEntries();
			} finally {
				unlock();
			}
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * Parses a element list from the stream.
	 * 
	 * @return List of parsed elements
	 */
	private List parseEntries() {
		try {
			// readEntryList has already consumed 8 bytes. The element count is the int at offset 8
			// of the next 12 bytes.
			if (!readFully(this.buffer, 12)) {
				throw new Exception("Unexpected end of stream");
			}

			int elementCount = ByteUtil.readInt(this.buffer, 8);
			if (elementCount < 0) {
				throw new Exception("Invalid element count: " + elementCount);
			}
			List elements = new ArrayList();

			for (int i = 0; i < elementCount; i++) {

				// Each element record is 40 bytes: four longs, then the name and comment lengths
				// as ints at 32 and 36.
				if (!readFully(this.buffer, 40)) {
					return null;
				}

				// Read data
				long id = ByteUtil.readLong(this.buffer, 0);
				long chunkId = ByteUtil.readLong(this.buffer, 8);
				long dataOffset = ByteUtil.readLong(this.buffer, 16);
				long uncompressedLength = ByteUtil.readLong(this.buffer, 24);
				int nameLength = ByteUtil.readInt(this.buffer, 32);
				int commentLength = ByteUtil.readInt(this.buffer, 36);

				byte[] nameBytes = null;

				// A zero name length means no MIME type, while the comment is always read, even
				// when empty.
				if (nameLength != 0) {
					nameBytes = readBytes(nameLength);
					if (nameBytes == null) {
						return null;
					}
				}

				byte[] commentBytes = readBytes(commentLength);

				if (commentBytes == null) {
					return null;
				}

				SimpleMimeType mimeType = (nameBytes == null) ? null
						: new SimpleMimeType(new String(nameBytes, charset));

				// Construct the element
				ChunkEntry element = new ChunkEntry(id, mimeType, new String(commentBytes, charset),
						uncompressedLength);

				elements.add(new EntryLocation(element, chunkId, dataOffset, uncompressedLength));
			}

			return elements;
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * Reads the next chunk from the stream while holding the archive lock.
	 * 
	 * @param action
	 *            Action to take on the chunk data
	 * @return Chunk read from the archive, or <code>null</code> if the end of
	 *         the archive is reached
	 */
	public final Chunk readChunk(ChunkDataAction action) {
		lock();
		try {

			// Read the next chunk
			return readNextChunk(action);
		} finally {
			unlock();
		}
	}

	/**
	 * Reads the next chunk in the stream.
	 * 
	 * @return Chunk read from the stream, or <code>null</code> if the end of the
	 *         stream is reached
	 */
	public Chunk readNextChunk(ChunkDataAction action) {
		try {
			// expectedCrc stays 0 when CRC is off. verifyChunkCrc ignores it in that case.
			long expectedCrc = 0;
			Chunk chunk;

			for (;;) {

				// Data left unread by an earlier NOTHING action must be skipped first, or its
				// bytes would be parsed as the next chunk header.
				if (this.pendingSkip > 0) {
					skipBytes(this.pendingSkip);
					this.pendingSkip = 0;
				}

				// Read the chunk header, which is present in all chunks
				if (!readFully(this.buffer, 8)) {
					return null;
				}

				// Chunk type
				int chunkType = ByteUtil.readInt(this.buffer, 0);
				int chunkSize = ByteUtil.readInt(this.buffer, 4);

				switch (chunkType) {
				case 1: {

					// Elements chunk. Read the rest of the header
					chunkSize -= 8;
					if (this.crc == null) {
						readFully(this.buffer, 36);
					} else {
						readFully(this.buffer, 44);
					}

					// Read and parse data
					long elementId = ByteUtil.readLong(this.buffer, 0);
					long chunkId = ByteUtil.readLong(this.buffer, 8);
					long uncompressedLength = ByteUtil.readLong(this.buffer, 16);
					int firstInChunkOffset = ByteUtil.readInt(this.buffer, 24);
					int totalLength = ByteUtil.readInt(this.buffer, 28);
					int nameLength = ByteUtil.readInt(this.buffer, 32);
					if (this.crc != null) {
						// The CRC is the 8-byte long after the 36 fixed bytes, which is why the
						// buffer holds 44 bytes.
						expectedCrc = ByteUtil.readLong(this.buffer, 36);
					}

					if (currentEntry != null) {
						throw new Exception(
								"Unexpected chunk - expected start of entry - still have entry ["
										+ currentEntry.getId()
										+ "]: found: entry=" + elementId + ", chunk=" + chunkId);
					}

					// Read the element's name
					byte[] nameBytes = readBytes(nameLength);
					if (nameBytes == null) {
						throw new Exception("Unexpected end of stream");
					}
					String name = new String(nameBytes, charset);

					// Calculate the data length
					chunkSize -= (this.crc == null) ? 36 : 44;
					// For example, chunkSize 100 without CRC and a 10-byte name gives 100 - 8 - 36
					// - 10 = 46 bytes of data.
					int dataLength = chunkSize - nameLength;

					// Construct the element
					SimpleMimeType mimeType = null;
					if (name.endsWith("/")) {
						mimeType = new SimpleMimeType("//DIRECTORY//");
					}
					ChunkEntry element = new ChunkEntry(elementId, mimeType, name, uncompressedLength);

					// Construct the chunk
					chunk = new Chunk(currentChunkId, element, chunkId);

					chunk.setDataRange(firstInChunkOffset, dataLength);
					chunk.setTotalLength(totalLength);

					// Only a first chunk that carries data opens an entry. An empty first chunk
					// leaves currentEntry null, so no middle or last chunk may follow it.
					if (dataLength > 0) {
						currentEntry = element;
						switch (action) {
						case NOTHING:
							this.pendingSkip = chunk.getDataLength();
							break;
						case READ:
							readChunkData(chunk);
							break;
						case SKIP:
							skipChunkData(chunk, true);
							break;
						}
						verifyChunkCrc(chunk, expectedCrc);
					}
					return chunk;
				}

				case 2: {

					// Middle element chunk. Read the rest of the header
					chunkSize -= 8;
					if (this.crc == null) {
						readFully(this.buffer, 24);
					} else {
						readFully(this.buffer, 32);
					}

					// Read and parse data
					long elementId = ByteUtil.readLong(this.buffer, 0);
					long chunkId = ByteUtil.readLong(this.buffer, 8);
					int firstInChunkOffset = ByteUtil.readInt(this.buffer, 16);
					int totalLength = ByteUtil.readInt(this.buffer, 20);
					if (this.crc != null) {
						expectedCrc = ByteUtil.readLong(this.buffer, 24);
					}

					// Middle and last chunks must belong to the entry opened by the preceding
					// first chunk. Any other order fails here.
					if (currentEntry == null) {
						throw new AssertionError(
								"Unexpected chunk: exptected to find first chunk, but found middle chunk for: ["
										+ elementId + "," + chunkId + "]");
					}

					if (elementId != currentEntry.getId()) {
						throw new AssertionError(
								"Unexpected chunk for entry (id=" + currentEntry.getId()
										+ "): found: entry=" + elementId
										+ ", chunk=" + chunkId);
					}

					// Calculate the data length
					chunkSize -= (this.crc == null) ? 24 : 32;
					int dataLength = chunkSize;

					// Construct the chunk
					chunk = new Chunk(currentChunkId, currentEntry, chunkId);

					chunk.setDataRange(firstInChunkOffset, dataLength);
					chunk.setTotalLength(totalLength);

					switch (action) {
					case NOTHING:
						this.pendingSkip = chunk.getDataLength();
						break;
					case READ:
						readChunkData(chunk);
						break;
					case SKIP:
						skipChunkData(chunk, true);
						break;
					}

					verifyChunkCrc(chunk, expectedCrc);

					return chunk;
				}

				case 3: {

					// Last element chunk. Read the rest of the header
					readFully(this.buffer, 16);

					// Read and parse data
					long elementId = ByteUtil.readLong(this.buffer, 0);
					long chunkId = ByteUtil.readLong(this.buffer, 8);

					if (currentEntry == null) {
						throw new AssertionError(
								"Unexpected chunk: exptected to find first chunk, but found last chunk for: ["
										+ elementId + "," + chunkId + "]");
					}

					if (elementId != currentEntry.getId()) {
						throw new AssertionError(
								"Unexpected chunk for entry (id=" + currentEntry.getId()
										+ "): found: entry=" + elementId
										+ ", chunk=" + chunkId);
					}

					// Construct the chunk
					chunk = new Chunk(currentChunkId, currentEntry, chunkId);

					chunk.setLast(true);

					// A last chunk closes the entry, so the next data chunk must be a first chunk.
					currentEntry = null;
					return chunk;
				}

				case 4: {

					// TOC entry. Skip it
					skipBytes(chunkSize - 8);
					break;
				}

				case 5: {

					// Last TOC entry: end of the stream
					return null;
				}

				default: {
					// Unrecognized chunk type
					throw new Exception("Invalid chunk type found: " + chunkType);
				}
				}
			}
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * Reads a chunk's data and stores it in the chunk.
	 * 
	 * @param chunk
	 *            Chunk to be updated
	 */
	public final void readChunkData(Chunk chunk) {
		if (chunk.getDataLength() == 0) {
			// No data
			this.pendingSkip = 0;
			return;
		}

		// Fill up the cache
		byte[] cache = readBytes(chunk.getDataLength());
		if (cache == null) {
			throw rethrow(new Exception("Unexpected end of stream"));
		}

		// Set the data
		chunk.setData(chunk.getDataOffset(), cache, chunk.getDataLength());
		this.pendingSkip = 0;
	}

	/**
	 * Skips a chunk data.
	 * 
	 * @param chunk
	 *            Chunk to be updated
	 * @param notify
	 *            Notify the listener when a chunk is skipped
	 */
	public final void skipChunkData(Chunk chunk, boolean notify) {
		skipBytes(chunk.getDataLength());
		this.pendingSkip = 0;
		if (notify) {
			listener.onChunk(chunk, null);
		}
	}

	private void skipBytes(long bytes) {
		try {
			long remaining = bytes;
			while (remaining > 0) {
				// skip may move fewer bytes than asked, so the loop repeats until the full count
				// is consumed.
				long skipped = source.skip(remaining);
				if (skipped <= 0) {
					int read = source.read(new byte[1], 0, 1);
					if (read == -1) {
						throw new Exception("Unexpected end of stream");
					}
					skipped = read;
				}
				remaining -= skipped;
				if (remaining > 0) {
					Thread.yield();
				}
			}
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * Notifies the listener of an existing chunk.
	 * 
	 * @param chunk
	 *            Chunk header being re-notified.
	 */
	public final void notifyChunk(Chunk chunk) {
		lock();
		try {
			// The id is recorded so that chunks built afterwards carry the id of the last notified
			// chunk.
			currentChunkId = chunk.getId();
			listener.onChunk(chunk, null);
		} finally {
			unlock();
		}
	}

	/**
	 * Lock the archive.
	 */
	public synchronized void lock() {
		if (locked) {
			waiters++;
			try {
				while (locked) {
					try {
						wait();
					} catch (Throwable ignore) {
					}
				}
			} finally {
				// The waiter count lets unlock skip notifyAll when nobody is waiting.
				waiters--;
			}
		}
		locked = true;
	}

	/**
	 * Unlock the archive.
	 */
	public synchronized void unlock() {
		locked = false;
		if (waiters > 0) {
			notifyAll();
		}
	}

	/**
	 * Verifies the chunk CRC if that's either set to verify all CRCs or if the chunk
	 * was marked as declaring that CRC be verified. Or just set the chunk's expected CRC
	 * in the absence of CRC verification.
	 * 
	 * @param chunk -
	 *            Chunk to verify CRC
	 * @param expectedCrc -
	 *            CRC expected for the chunk
	 * @throws CRCError -
	 *             If the CRC of the chunk does not match the expected CRC
	 *             specified in the chunk header.
	 */
	private void verifyChunkCrc(Chunk chunk, long expectedCrc)
			throws CRCError {
		if (crc != null) {
			if (verifyCrc && chunk.isCrcCheckRequired()) {
				// The CRC object is shared by all chunks and must be reset before each
				// computation.
				crc.reset();
				long chunkCRC = chunk.computeCrc(crc);
				if (chunkCRC != expectedCrc) {
					throw new CRCError();
				}
			} else {
				// When verification is off or not required for this chunk, the expected value is
				// kept on the chunk for a later check.
				chunk.setExpectedCrc(expectedCrc);
			}
		}
	}

	/**
	 * Reads the header of the input stream
	 */
	private void readHeader(boolean isHeaderPresent) {
		try {
			if (isHeaderPresent) {
				// Reads ARCHIVE_HEADER from the stream
				byte[] cache = new byte[12];
				readFully(cache, cache.length);
				startOffset = ByteUtil.readLong(cache, 0);
				// readHeader(true) replaces startOffset with the value read here, so after a
				// standalone open it no longer holds the constructor's argument.
				if (startOffset != 132623518077183L) {
					throw new Exception("Not an archive");
				}
				int fileVersion = ByteUtil.readInt(cache, 8);
			}

			// Reads the info chunk
			byte[] cache = new byte[13];
			readFully(cache, cache.length);

			long fileSize = ByteUtil.readLong(cache, 0);
			boolean crcOn = ByteUtil.readBoolean(cache, 8);

			// Should we check CRC while reading?
			if (crcOn) {
				// A non-null crc also means every first and middle chunk header carries an extra
				// 8-byte CRC, so the header sizes in readNextChunk depend on this choice.
				this.crc = new CRC32();
			} else {
				this.crc = null;
			}

			// Read comment
			int commentLength = ByteUtil.readInt(cache, 9);
			if (commentLength != 0) {
				byte[] commentBytes = readBytes(commentLength);
				if (commentBytes != null) {
					new String(commentBytes, charset);
				}
			}
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * Reads count bytes from the stream and stores them in buffer. This
	 * method will block until all the requested bytes are read, an
	 * exception is thrown, or the end of the stream is detected.
	 */
	private synchronized boolean readFully(byte[] buffer, int count) {
		try {
			int offset = 0;
			int remaining = count;
			for (int read; remaining > 0; remaining -= read) {
				read = source.read(buffer, offset, remaining);
				if (read == -1) {
					if (offset == 0) {
						return false;
					}

					throw new Exception("Unexpected end of stream");
				}

				offset += read;
			}

			return true;
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * Reads length bytes from the stream into a new array, growing the array
	 * as data arrives. Returns <code>null</code> if the end of the stream is
	 * reached before any byte is read.
	 */
	private synchronized byte[] readBytes(int length) {
		try {
			if (length < 0) {
				throw new Exception("Invalid length: " + length);
			}
			// The array starts at no more than 8192 bytes and doubles as data arrives, capped at
			// length. For 20000 bytes it grows 8192, then 16384, then 20000, so a corrupt large
			// length does not allocate everything at once.
			byte[] result = new byte[Math.min(length, 8192)];
			int offset = 0;
			while (offset < length) {
				if (offset == result.length) {
					result = Arrays.copyOf(result, (int) Math.min(length, 2L * result.length));
				}
				int read = source.read(result, offset, result.length - offset);
				if (read == -1) {
					if (offset == 0) {
						return null;
					}
					throw new Exception("Unexpected end of stream");
				}
				offset += read;
			}
			return result;
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * Executes a runnable instance.
	 * 
	 * @param target
	 *            Runnable to run
	 */
	public synchronized void execute(Runnable target) {
		// Create a new thread
		if (idleThreads == null || idleThreads.isEmpty()) {
			ReaderWorker worker = new ReaderWorker(this, target);
			threads = Util.append(threads, worker);

			Thread tempworker = new Thread(worker, "Archive Reader");
			tempworker.start();
			activeThreads++;
		} else {
			// Reuse an idle thread
			ReaderWorker thread = (ReaderWorker) idleThreads.pop();
			thread.setTarget(target);
		}
	}

	/**
	 * Reclaim a thread.
	 */
	public final synchronized void releaseThread(ReaderWorker thread) {
		// After close has cleared threads, returning workers are no longer pooled.
		if (threads == null) {
			return;
		}

		if (idleThreads == null) {
			idleThreads = new Stack();
		}

		// Mark thread as idle
		idleThreads.add(thread);
	}

	/**
	 * Notifies that the thread is running no more.
	 */
	public final synchronized void threadFinished(ReaderWorker thread) {
		activeThreads--;
		if (threads != null) {
			threads.remove(thread);
		}
		notifyAll();
	}

	/**
	 * Seeks to the begining of the archive.
	 * 
	 * @return <code>true</code> if the seek succeeded, <code>false</code> if the
	 *         stream is not seekable or the seek failed
	 */
	public final boolean tryRewind() {
		if (source.isSeekable()) {
			try {
				// A nonzero startOffset seeks to 12, just past the 12-byte archive header.
				if (startOffset == 0) {
					seek(0);
				} else {
					seek(12);
				}
				return true;
			} catch (Throwable e) {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Seeks in the stream.
	 */
	public final void seek(long position) throws IOException {
		lock();
		try {
			this.source.seek(position);
			// After a seek, pending skips and the open entry no longer apply, so the next data
			// chunk must be a first chunk.
			this.pendingSkip = 0;
			this.currentEntry = null;
		} finally {
			unlock();
		}
	}

	/**
	 * Rethrows any throwable without declaring it.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
