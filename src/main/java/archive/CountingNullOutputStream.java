package archive;

import java.io.OutputStream;

/**
 * This is an OutputStream which counts the number of bytes written through
 * it, but it throws away all of the data itself.
 */
final public class CountingNullOutputStream extends OutputStream 
{
	/**
	 * This shared instance keeps one running count for every user.
	 */
	public final static CountingNullOutputStream INSTANCE = new CountingNullOutputStream();
	private long count;

	public CountingNullOutputStream()
	{
		this.count = 0;
	}
	
	@Override
	public final void write(byte[] buf, int off, int len) 
	{
		// The data is thrown away; only its size is added to the count.
		count += len;
	}

	@Override
	public final void write(int b)
	{
		count ++;
	}
}
