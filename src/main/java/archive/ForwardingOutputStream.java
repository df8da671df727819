package archive;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The ForwardingOutputStream class is a dummy class which simply forwards all
 * calls to another output stream. Closing it only flushes the target.
 */
final public class ForwardingOutputStream extends OutputStream
{
	private OutputStream target;
	
	/**
	 * Creates a new ForwardingOutputStream which forwards all data containing
	 * writes to the given target stream.
	 */
	public ForwardingOutputStream(OutputStream target)
	{
		this.target = target;
	}
	
	@Override
	public final void write(byte[] buf, int off, int len) 
	throws IOException 
	{
		this.target.write(buf, off, len);
	}

	@Override
	public final void write(int b) 
	throws IOException 
	{
		this.target.write(b);
	}

	@Override
	public final void close() 
	throws IOException 
	{
		// Closing only flushes, so the target stays open and can still be written after this
		// wrapper is closed.
		flush();
	}
	
	@Override
	public final void flush() 
	throws IOException 
	{
		this.target.flush();
	}
}
