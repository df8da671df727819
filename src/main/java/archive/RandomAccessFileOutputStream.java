package archive;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * RandomAccessFileOutputStream is an output stream which writes to a file
 * through a RandomAccessFile channel, allowing the write position to be
 * moved with seek.
 */
final public class RandomAccessFileOutputStream extends SeekableOutputStream 
{
	private RandomAccessFile raf; // This is set to null when closed.
	private static String mode = "rw";
	private byte[] singleByteBuffer;
	private java.nio.channels.FileChannel channel;
	private File file;
	
	/**
	 * The argument is ignored; any call switches every stream opened afterwards to "rwd" mode.
	 */
	public static void setSyncMode(boolean syncMode)
	{
		mode = "rwd";
	}
	
	/**
	 * Constructor which creates an output stream which will randomly access
	 * the given file.
	 * 
	 * @param fileName          File to create and truncate to start off with.
	 * @throws IOException
	 */
	public RandomAccessFileOutputStream(File fileName)
	throws IOException
	{
		this(fileName, false);
	}

	/**
	 * Constructor which creates an output stream which will randomly access
	 * the given file.
	 * 
	 * @param fileName          File to create and truncate to start off with.
	 * @param fileIsTemporary   True if the file is truly temporary.
	 * @throws IOException
	 */
	private RandomAccessFileOutputStream(File fileName, boolean fileIsTemporary)
	throws IOException
	{
		this.file = fileName;
		// mode is static, so the mode in force at construction applies to this stream.
		this.raf = new RandomAccessFile(fileName, mode);
		this.channel = this.raf.getChannel();
		this.singleByteBuffer = new byte[1];
		long seekPos = 0;
		// Any existing content is cut off, so writing always starts from an empty file.
		if ((seekPos = this.raf.length()) > 0)
		{
			this.raf.setLength(0);
		}
		ActiveCounter.increment();
	}

	@Override
	public final boolean isSeekable()
	{
		return true;
	}
	
	@Override
	public final void seek(long n)
	throws IOException
	{
		this.channel.position(n);
	}

	@Override
	public final void write(byte[] buf, int off, int len)
	throws IOException
	{
		// The channel writes at its own position, which seek moves, so writes can land anywhere
		// in the file.
		java.nio.ByteBuffer buffer = java.nio.ByteBuffer.wrap(buf, off, len);
		this.channel.write(buffer);
	}

	@Override
	public final void write(int b)
	throws IOException
	{
		this.singleByteBuffer[0] = (byte)b;
		java.nio.ByteBuffer buffer = java.nio.ByteBuffer.wrap(this.singleByteBuffer);
		this.channel.write(buffer);
	}

	/**
	 * Nothing is buffered here, so there is nothing to flush; sync is what forces data to disk.
	 */
	@Override
	public final void flush()
	{
	}

	public final void sync(boolean pushMetaData)
	throws IOException
	{
		// pushMetaData is ignored, and only file content is forced.
		this.channel.force(false);
	}

	@Override
	public final void close()
	throws IOException
	{
		if (this.raf != null)
		{
			this.raf.close();
			this.raf = null;
			ActiveCounter.decrement();
		}
	}
}
