/*
 * Wraps a MetaInputStream and reports each read to a TransferProgressListener. It can send a start
 * report of zero against the total length before the first read, sends a checkpoint with the byte
 * count after each read that returns data, and calls isCancelled when a read returns nothing. With
 * no monitor, reads pass straight through.
 */
package archive;

import arc.exception.AbortedException;

import java.io.IOException;

public final class ProgressInputStream extends MetaInputStream
{
	private MetaInputStream source;
	
	private TransferProgressListener monitor;
	
	private long totalLength;
	
	private long readCount;
	
	/**
	 * 0 means no start report is pending, 1 means progress(0, total) is still owed before the
	 * first read, and 2 means it has been sent.
	 */
	private int state;
	
	/** Constructs a progress input stream with the specified parameters.
	 * 
	 */
	public ProgressInputStream(TransferProgressListener monitor, MetaInputStream source, boolean firstState)
	{
		this.monitor = monitor;
		this.source = source;
		this.readCount = 0L;
		// Captured once, so the start report uses the source's total at construction;
		// totalLength() below asks the source afresh.
		this.totalLength = source.totalLength();
		if (firstState)
			this.state = 1;
		else
			this.state = 0;
	}
	
	@Override
	public final int read(byte[] buf, int off, int len)
	throws IOException
	{
		if (this.monitor == null)
			return source.read(buf, off, len);
		
		if (this.state == 1)
		{
			this.monitor.progress(0, this.totalLength);
			this.state = 2;
		}
		
		int readCount = this.source.read(buf, off, len);
		if (readCount > 0)
		{
			try
			{
				// AbortedException passes through unchanged; any other failure becomes an
				// IOException carrying only its message.
				this.monitor.checkpoint(readCount);
			}
			catch (AbortedException ex)
			{
				throw ex;
			}
			catch (Throwable t)
			{
				throw new IOException(t.getMessage());
			}
			
			if ((this.state == 2) && ((0) == this.totalLength))
			{
				this.monitor.finish();
				this.state = 0;  // Prevent future progress calls.
			}
		}
		else
		{
			this.monitor.isCancelled();
		}
		return readCount;
	}
	
	@Override
	public final int read()
	throws IOException
	{
		if (this.monitor == null)
			return this.source.read();
		
		if (this.state == 1)
		{
			this.monitor.progress(0, this.totalLength);
			this.state = 2;
		}
		
		int readCount = this.source.read();
		if (readCount >= 0)
		{
			try
			{
				this.monitor.checkpoint(1L);
			}
			catch (Throwable t)
			{
				throw new IOException(t.getMessage());
			}
			
			if ((this.state == 2) && ((0) == this.totalLength))
			{
				this.monitor.finish();
				this.state = 0;  // Prevent future progress calls.
			}
		}
		else
		{
			this.monitor.isCancelled();
		}
		return readCount;
	}
	
	
	@Override
	public final long remaining()
	{
		return this.source.remaining();
	}
	
	@Override
	public final long totalLength()
	{
		return this.source.totalLength();
	}
	
}
