package archive;

import arc.message.DimeRecord;

import java.io.IOException;

/**
 * This is an input stream, extended to include some additional 
 * useful metadata, such as the MIME content type associated with this input
 * stream.
 */
abstract public class MetaInputStream extends java.io.InputStream
{	
	private String   name        = null;
	private String   contentType = null;
	private Long     length      = null;

	/**
	 * Returns, if possible, the remaining length in the stream, not the total
	 * length. If underlying classes are unable to provide the remaining length,
	 * they should return -1. Otherwise, if they are unable to determine
	 * whether the remaining length is above Integer.MAX_VALUE, then they
	 * should simple return Integer.MAX_VALUE.
	 * 
	 * @return The remaining length in this stream.
	 * @throws java.io.IOException
	 */
	@Override
	public int available()
	throws IOException
	{
		// Values above int range are clamped to Integer.MAX_VALUE. A remaining() of -1 passes
		// through as -1.
		long rem = remaining();
		if (rem > Integer.MAX_VALUE)
			return Integer.MAX_VALUE;
		return (int)rem;
	}
	
	/**
	 * Returns the number of bytes left in this stream.
	 * @return Returns the number of bytes left in this stream, or -1 if this
	 *         is not known.
	 */
	public abstract long	remaining();
	
	/**
	 * Returns the number of bytes in this input stream. If this returns -1,
	 * the file length is not known.
	 * @return The total number of bytes in this stream.
	 */
	public abstract long totalLength();

	/**
	 * Whether the stream carries a checksum of its content; none does unless a subclass says so.
	 */
	public boolean hasChecksum()
	{
		return false;
	}
	
	/**
	 * Returns true if this stream is seekable, and false if it has no ability
	 * to seek backwards and forwards at will.
	 * 
	 * @return True if this stream can seek, and false otherwise.
	 */
	public boolean isSeekable()
	{
		return false;
	}
	
	/**
	 * Seek to a specific byte position from the start of the stream. This
	 * only works if this stream is seekable, otherwise this method may 
	 * throw an exception.
	 * @param pos  Desired position to seek to.
	 * @return     The new position.
	 */
	public long seek(long pos)
	throws IOException
	{
		// The default is not seekable; subclasses that return true from isSeekable override this.
		throw new IOException("Seeking not supported");
	}
	
	/**
	 * Returns the current position in the stream, if the underlying class
	 * is able to provide it.
	 * 
	 * @return The position in the stream (if known), or -1.
	 * @throws IOException
	 */
	public long position()
	throws IOException
	{
		return -1;
	}
	

	/** Returns the name of this input stream. */
	public String getName()
	{
		return this.name;
	}
	
	/** Sets the name of this input stream. */
	public final void setName(String name)
	{
		this.name = name;
	}
	
	/**
	 * Whether the length of this stream is known yet?
	 * @return True if we know the length of the stream.  Otherwise false.
	 */
	public final boolean hasLength()
	{
		// The length counts as known only after setLength has been given a non-null value.
		return (length != null);
	}
	
	/**
	 * Get the content length if known.
	 * @return The content length in bytes.
	 * @throws java.io.IOException
	 */
	public Long getLength()
	throws java.io.IOException 
	{
		return length;
	}
	
	/**
	 * Set the content length.
	 * @param lengthBytes The content length in bytes.
	 */
	public final void setLength(Long lengthBytes)
	{
		this.length = lengthBytes;
	}
	
	/** Gets the content type if known. */
	public final String getContentType()
	{
		return this.contentType;
	}
	
	/** Sets the content type if it is known. */
	public final void setContentType(String contentType)
	{
		this.contentType = contentType;
	}

	/**
	 * Drain any remaining contents from the stream.
	 * 
	 * @throws DimeRecord.ExInvalidDIMEFormat
	 * @throws IOException
	 */
	public void drain()
	throws DimeRecord.ExInvalidDIMEFormat, java.io.IOException
	{
		// The loop stops when available() reaches 0 or -1. It can repeat forever if skip keeps
		// skipping nothing while available stays positive.
		while (this.available() > 0)
		{
			this.skip(this.available());
		}
	}
}
