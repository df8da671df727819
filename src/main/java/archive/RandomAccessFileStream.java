package archive;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * This is a read-only stream over a file. Its length is taken once when it is built, and its
 * position is the file pointer.
 */
public class RandomAccessFileStream extends SeekableInputStream
{
	private RandomAccessFile raf;
	private File file;
	private long fileLength;
	private boolean deleteOnClose;
	
	/**
	 * Creates a new stream reading from the given file.
	 * 
	 * @param file
	 * @throws FileNotFoundException
	 */
	public RandomAccessFileStream(File file)
	throws FileNotFoundException
	{
		this(file, false);
	}
	
	/**
	 * Creates a new stream reading from the given file. The deletion flag is
	 * not used; the file is never deleted on close.
	 * 
	 * @param file       File to read from.
	 * @param delOnClose Whether to delete after closing or not.
	 * @throws FileNotFoundException
	 */
	private RandomAccessFileStream(File file, boolean delOnClose)
	throws FileNotFoundException
	{
		// The delOnClose argument is ignored here and false is passed on.
		this(file, FileUtils.length(file), false);
	}
	
	/**
	 * Creates a new input stream for reading directly from a file.
	 * @param file     The file to read data from.
	 * @param length   The length of the file (provided if not already known,
	 *                 or -1 to just query and get the length from the file.
	 * @param delOnCls Whether to delete the file after it is closed.
	 * @throws FileNotFoundException
	 */
	private RandomAccessFileStream(File file, long length, boolean delOnCls)
	throws FileNotFoundException
	{
		this.file = file;
		this.raf = new RandomAccessFile(this.file, "r");
		// A length of -1 means the length is read from the file; any other value is used as given.
		this.fileLength = (length == -1) ? FileUtils.length(file):length;
		this.deleteOnClose = delOnCls;
		ActiveCounter.increment();
	}
	
	@Override
	public final long seek(long n)
	throws IOException
	{
		if(this.raf == null)
			throw new IOException("Cannot seek - stream has been closed.");
		this.raf.seek(n);
		return n;
	}

	@Override
	public final long position()
	{
		if(this.raf == null)
			return -1;
		try
		{
			return this.raf.getChannel().position();
		}
		catch (Throwable ignore){ }
		return -1;
	}		
	
	@Override
	public int read(byte[] buf, int off, int len)
	throws IOException
	{
		if(this.raf == null)
			throw new IOException("Attempt to read from closed stream.");
		// The starting offset is saved so an interrupted read can go back and retry from the same
		// place.
		long startPos = this.raf.getFilePointer();
	       
		while (true)
		{
			try
			{
				return this.raf.read(buf, off, len);
			}
			catch(IOException ex)
			{
				// Only an interrupted system call is retried; any other IOException is passed to
				// the caller.
				if (ex.getMessage().toLowerCase().equals("interrupted system call"))
				{
					this.raf.seek(startPos);
					continue;
				}
				throw ex;
			}
		}
	}
	
	@Override
	public int read() 
	throws IOException
	{
		return this.raf.read();
	}

	@Override
	public final long remaining()
	{
		// After close, position returns -1, so this gives fileLength + 1.
		return this.fileLength - position();
	}
	
	@Override
	public final long totalLength()
	{
		return this.fileLength;
	}

	@Override
	/** Skip a number of bytes and return the amount skipped. */
	public long skip(long count)
	throws IOException
	{
		if(this.raf == null)
			return 0;
		long pos    = position();
		// The skip is capped by the file's current length, not the stored fileLength, so it stops
		// at the true end of the file.
		long length = this.raf.length();
		if (pos + count > length)
			count = length - pos;
		this.raf.seek(pos + count);
		return count;
	}
	
	@Override
	public void close()
	throws IOException
	{
		if(this.raf != null)
		{
			this.raf.close();
			this.raf = null;
			ActiveCounter.decrement();
			if(this.deleteOnClose)
				FileUtils.deleteQuietly(this.file);
		}
	}
}
