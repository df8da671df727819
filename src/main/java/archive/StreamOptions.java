package archive;

/**
 * This contains options about how to stream data, or how large or limiting
 * something will be.
 */
public final class StreamOptions 
{
	/**
	 * The defaults are no length limit, a 512-byte buffer, the associated stream left open, and no
	 * mark.
	 */
	public StreamOptions()
	{
		this.maxLength = Long.MAX_VALUE;
		this.bufferSize = 512;
		this.closeOnEnd = false;
		this.markPos = -1;
	}
	/**
	 * The maximum number of bytes that will be streamed.
	 */
	public long maxLength; 
	/**
	 * When buffering, use a buffer of this size (in bytes).
	 */
	public int bufferSize; 
	/**
	 * Whether to close the associated stream in the stream's close method.
	 */
	public boolean closeOnEnd; 
	/**
	 * Where a mark in a stream, if any, should be set.
	 */
	public long markPos; 
}
