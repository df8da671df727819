package archive;

import java.io.IOException;

/**
 * ByteArrayStream is an input stream reading data from a byte array.
 */
public final class ByteArrayStream extends MetaInputStream
{
	private byte[] data;

	private int mark;

	private int pos;

	private int count;

	/**
	 * Creates a ByteArrayStream so that it uses buf as its buffer array.
	 * The buffer array is not copied. The initial value of pos is 0 and the
	 * initial value of count is the length of buf.
	 * 
	 * @param buf
	 *            the input buffer.
	 */
	public ByteArrayStream(byte[] buf)
	{
		// The array is shared, not copied, so changes the caller makes to buf show up in later
		// reads.
		this.data = buf;
		this.pos = 0;
		this.mark = 0; // By default, the buffer is marked at 0 from the start.
		this.count = buf.length;
	}

	
	@Override
	public final boolean isSeekable()
	{
		return true;
	}
	
	
	@Override
	public final long seek(long position)
	throws IOException
	{
		// Only positions 0 to count-1 are accepted. Seeking to count, which is the end position,
		// is rejected even though reading can stop there.
		if(position < 0 || position >= this.count)
		{
			throw new IOException(new StringBuilder("Attempt to seek past end of binary stream: seeking to pos ").append(position).append(", when maxmimum position is: ").append(this.count - 1).toString());
		}
		this.pos = 0 + (int)position;
		return pos;
	}
	
	/**
	 * Returns the number of remaining bytes that can be read (or skipped over)
	 * from this input stream without blocking.
	 * 
	 * @return the number of remaining bytes that can be read (or skipped over)
	 *         from this input stream without blocking.
	 */
	@Override
	public final int available()
	{
		return count - pos;
	}

	/**
	 * Reads the next byte of data from this input stream. The value byte is
	 * returned as an int in the range 0 to 255. If no byte is available because
	 * the end of the stream has been reached, the value -1 is returned.
	 * 
	 * @return the next byte of data, or -1 if the end of the stream is reached.
	 */
	@Override
	public final int read()
	{
		if(this.pos == this.count)
			return -1;
		// bytes are signed in Java, so negative values are shifted into the 0 to 255 range. For
		// example, -1 becomes 255.
		byte b = this.data[this.pos++];
		if(b < 0)
			return b + 256;
		return b;
	}

	/**
	 * Reads up to len bytes of data into an array of bytes from this input
	 * stream.
	 * 
	 * @param buf
	 *            the buffer into which the data is read.
	 * @param lOff
	 *            the start offset of the data.
	 * @param len
	 *            the maximum number of bytes to read.
	 * @return the total number of bytes read into the buffer, or -1 if there is
	 *         no more data because the end of the stream has been reached.
	 */
	@Override
	public final int read(byte buf[], int lOff, int len)
	{
		// At the end this returns -1 even when len is 0. Before the end, a len of 0 returns 0.
		if(pos == count)
			return -1;
		int avail = available();
		if(len > avail)
			len = avail;
		System.arraycopy(data, pos, buf, lOff, len);
		pos += len;
		return len;
	}
	
	
	/**
	 * Skips n bytes of input from this input stream. Fewer bytes might be
	 * skipped if the end of the input stream is reached. The actual number
	 * k of bytes to be skipped is equal to the smaller of n and count-pos.
	 * The value k is added into pos and k is returned.
	 * 
	 * @param n
	 *            the number of bytes to be skipped.
	 * @return the actual number of bytes skipped.
	 */
	@Override
	public final long skip(long n)
	{
		// This local count hides the field. It holds only the bytes that are left, so n is capped
		// and pos never passes the end.
		long count = available();
		if(n > count)
			n = count;
		this.pos += n;
		return n;
	}

	/**
	 * Returns the number of bytes remaining in the stream.
	 * @return the number of bytes remaining in the stream.
	 */
	@Override
	public final long remaining()
	{
		return available();
	}
	
	/**
	 * Returns the total length of the stream.
	 * @return the total length of the stream.
	 */
	@Override
	public final long totalLength()
	{
		return count;
	}
}
