package archive;

import java.util.Arrays;

/**
 * The ByteFillStream supplies a specified amount of dummy data to whatever
 * operation is using it. Filling is defaulted to '1' bytes.
 */
public final class ByteFillStream extends MetaInputStream
{
	private byte fill;
	/**
	 * This default is shared by all instances that are built without a given fill byte.
	 */
	private static byte fillByte = 1;
	private long totalLength;
	private long readPos = 0;
	
	/**
	 * Creates a new byte filling stream.
	 * 
	 * @param length Length of the stream
	 */
	public ByteFillStream(long length)
	{
		this(length, fillByte);
	}
	
	/**
	 * Creates a new byte filling stream.
	 * 
	 * @param length Length of the stream
	 * @param fill   Fill byte
	 */
	private ByteFillStream(long length, byte fill)
	{
		this.totalLength = length;
		this.fill        = fill;
	}
	
	
	@Override
	public final int read(byte[] buf, int off, int len)
	{
		if(this.readPos == this.totalLength)
			return -1;
		// A length of -1 means unknown, which is treated as already empty.
		if (this.totalLength == -1)
			return -1;
		// This clamps len to the bytes left. For example, readPos 90, len 20 and length 100 give
		// 10 bytes.
		if ((this.readPos + len) > this.totalLength)
			len = (int)(this.totalLength - this.readPos);
		this.readPos += len;
		Arrays.fill(buf, off, off + len, this.fill);
		return len;
	}
	
	@Override
	public final int read()
	{
		if(this.readPos == this.totalLength)
			return -1;
		this.readPos++;
		// This returns the constant 1, not the fill field.
		return 1;
	}

	/** Total length of the stream. */
	@Override
	public final long totalLength()
	{
		return this.totalLength;
	}
	
	/** Remaining number of bytes in the stream. */
	@Override
	public final long remaining()
	{
		return this.totalLength - this.readPos;
	}
}
