package archive;

/**
 * SeekableInputStream is an abstract class which should be extended by
 * input streams that support seeking.
 */
abstract public class SeekableInputStream extends MetaInputStream
{
	/**
	 * Class constructor.
	 */
	public SeekableInputStream()
	{
	}
	
	/**
	 * Whether this is seekable.
	 */
	@Override
	public final boolean isSeekable()
	{
		// This is final, so every subclass is seekable and must support seek.
		return true;
	}
	
}
