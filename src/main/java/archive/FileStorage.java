/*
 * Keeps buffered storage in a local file opened for reading and writing, passing seeks and closing
 * straight to that file. The innermost constructor wraps the file as the buffer's output and then
 * empties it.
 */
package archive;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public final class FileStorage extends BufferedStorage {
	private RandomAccessFile file;

	public FileStorage(File file, int bufferSize) throws IOException {
		this(file, bufferSize, null);
	}

	private FileStorage(File file, int bufferSize, String tempDir) throws IOException {
		this(new RandomAccessFile(file, "rw"), bufferSize, null);
	}

	private FileStorage(RandomAccessFile file, int bufferSize, String tempDir) throws IOException {
		super(new RandomAccessFileOutput(file), bufferSize, tempDir, true);
		this.file = file;
		// Truncating after the superclass is built drops any earlier contents, so the storage
		// always starts from an empty file.
		file.setLength(0);
	}

	public final void close() throws IOException {
		// prepare() has already closed the file through the buffer; closing it again does nothing.
		file.close();
	}

	@Override
	protected final void seek(long offset) throws IOException {
		file.seek(offset);
	}

	/**
	 * Seeking is delegated to the underlying file, so random access is always reported as
	 * available.
	 */
	public final boolean supportsRandomAccess() {
		return true;
	}
}
