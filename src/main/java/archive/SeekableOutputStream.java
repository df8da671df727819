package archive;

import java.io.IOException;
import java.io.OutputStream;

/**
 * SeekableOutputStream is just a simple class that's intended to be extended
 * by classes which wish to support seeking.
 */
abstract public class SeekableOutputStream extends OutputStream
{
	/**
	 * All classes implementing SeekableOutputStream should implement the
	 * ability to report whether they do and do-not support seeking.
	 * 
	 * @return True if this is a seekable output stream, otherwise false.
	 */
	public boolean isSeekable()
	{
		return false;
	}

	/**
	 * This method handles moving the stream to the desired position.
	 *
	 * This method should only be implemented if isSeekable returns true.
	 * 
	 * @param pos The file position to forward/rewind to.
	 */
	public void seek(long pos)
	throws IOException
	{
		// This catches a subclass that says it is seekable but did not override this method.
		// Non-seekable streams quietly do nothing.
		if (this.isSeekable())
			throw new AssertionError("Seekable stream should implement method seek(pos)");
	}
	
}
