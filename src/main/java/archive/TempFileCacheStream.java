package archive;

import arc.streams.StreamCopy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * TempFileCacheStream is a class which wraps a MetaInputStream and provides
 * caching and random access to the data it contains, by keeping a copy of the
 * data in a temporary file.
 */
public final class TempFileCacheStream extends SeekableInputStream
{
	private long cachedPos; // How much of the original stream has been copied?
	private FileInputStream tempReader;
	private FileOutputStream tempWriter;
	private File tempFile;
	private MetaInputStream source; // This is the source MetaInputStream
	private boolean deleteOnClose;
	private long position; // The current position.
	private long totalLength; // The total length of the stream.
	
	/**
	 * The temporary file is created in the default temporary directory.
	 */
	public TempFileCacheStream(File tmpDir, MetaInputStream mis)
	throws IOException
	{
		// The reader and writer share this one file: the writer appends data copied from the
		// source, and the reader is moved to the requested position before each read.
		this.tempFile = File.createTempFile("afc", ".tmp", null);
		this.cachedPos = 0;
		// The length is fixed here from the source's remaining count and does not change later;
		// every end-of-stream check compares against it.
		this.totalLength = mis.remaining();
		this.position = 0;
		this.source = mis;
		this.tempReader = new FileInputStream(this.tempFile);
		this.tempWriter = new FileOutputStream(this.tempFile);
		deleteOnClose = true;
		// Once for the reader and once for the writer.
		ActiveCounter.increment();
		ActiveCounter.increment();
	}
	
	@Override
	public final long remaining()
	{
		return this.totalLength - this.position;
	}
	
	@Override
	public final long totalLength()
	{
		return this.totalLength;
	}
	
	/**
	 * Only the position changes here. Nothing is copied until the next read, so a seek far ahead
	 * costs nothing until data is read there.
	 */
	@Override
	public final long seek(long n)
	throws IOException
	{
		if(n < 0)
			throw new IOException();
		this.position = n;
		return position;
	}
	
	
	@Override
	public final int read()
	throws IOException
	{
		if(this.tempReader == null)
			throw new IOException("Attempt to read from stream that has been closed.");
		// This check must come before fillCacheTo, so a read at the end never asks the source for
		// a byte past totalLength.
		if(this.position == this.totalLength)
			return -1;
		// The cache has to cover the byte being read before the reader is moved, or the read would
		// hit the file's current end.
		fillCacheTo(this.position + 1);
		tempReader.getChannel().position(this.position);
		int inval;
		if((inval = this.tempReader.read()) != -1)
			this.position += 1;
		return inval;
	}
	
	@Override
	public final int read(byte[] buf, int off, int len)
	throws IOException
	{
		if(this.tempReader == null)
			throw new IOException("Attempt to read from stream that has been closed.");
		// This clamps len to the bytes that are left. For example, position 10, len 100 and total
		// 50 give len 40.
		if(this.position + len > this.totalLength)
			len = (int)(this.totalLength - this.position);
		if(len == 0)
			return -1;
		// Everything up to position + len is copied, including any gap skipped by an earlier
		// forward seek, because the source is only read in order.
		fillCacheTo(this.position + len);
		tempReader.getChannel().position(this.position);
		int inval = this.tempReader.read(buf, off, len);
		this.position += inval;
		return inval;
	}
	
	@Override
	public final void close()
	throws IOException
	{
		if(this.source != null)
		{
			this.source.close();
			this.source = null;
		}
		if(this.tempReader != null)
		{
			this.tempReader.close();
			this.tempReader = null;
			ActiveCounter.decrement();
		}
		if(this.tempWriter != null)
		{
			this.tempWriter.close();
			this.tempWriter = null;
			ActiveCounter.decrement();
		}
		if(this.deleteOnClose && this.tempFile != null)
		{
			FileUtils.deleteQuietly(this.tempFile);
			this.tempFile = null;
		}
	}
	
	/**
	 * Copies source bytes into the temporary file until at least n bytes are cached. It does
	 * nothing when n is already covered, so a backward seek never reads the source again.
	 */
	private void fillCacheTo(long n)
	throws IOException
	{
		try
		{
			if(this.cachedPos < n)
			{
				StreamCopy.copyLength(this.source, this.tempWriter, n - this.cachedPos);
				this.tempWriter.flush();
				// cachedPos is set to n without checking how much was copied, so the source must
				// really hold that many bytes.
				this.cachedPos = n;
			}
		}
		catch (Throwable t) 
		{
			t.printStackTrace();
			throw new IOException();
		}
	}
}
