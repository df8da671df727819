package arc.archive.ca.impl.io;

/**
 * Action to be taken after reading a chunk.
 */
public enum ChunkDataAction {
	/**
	 * Reads the chunk data into the chunk. The listener is not notified.
	 */
	READ,

	/**
	 * Skips the chunk data and notifies the listener of the chunk. There is no
	 * need to call {@link ArchiveReader#notifyChunk(archive.Chunk)} after calling
	 * this option.
	 */
	SKIP,

	/**
	 * Leaves the chunk data unread. It can be handled with
	 * {@link ArchiveReader#skipChunkData(archive.Chunk, boolean)} or
	 * {@link ArchiveReader#readChunkData(archive.Chunk)}; otherwise it is skipped
	 * before the next chunk is read.
	 */
	NOTHING
}
