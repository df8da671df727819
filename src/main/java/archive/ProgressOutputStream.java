package archive;

import java.io.IOException;
import java.io.OutputStream;

public final class ProgressOutputStream extends OutputStream
{
	private OutputStream target;

	private TransferProgressListener monitor;

	private long totalLength;

	private long writeCount;

	private int state;

	/**
	 * Creates a stream forwarding writes to the target and reporting the
	 * progress to the monitor.
	 * 
	 * @param monitor
	 * @param target
	 * @param totalLength
	 * @param firstState
	 */
	public ProgressOutputStream(TransferProgressListener monitor, OutputStream target, long totalLength, boolean firstState)
	{
		this.monitor = monitor;
		this.target = target;
		this.writeCount = 0L;
		this.totalLength = totalLength;
		// firstState is not used by this constructor, so no start progress is reported until reset
		// is called with true.
		this.state = 0;
	}
	
	/** Constructs a non-function stream wrapper. */
	public ProgressOutputStream(OutputStream target)
	{
		this(null, target, 0, false);
	}

	/**
	 * Switches to a new listener and total, so the same stream can be reused for another transfer.
	 */
	public final void reset(TransferProgressListener newListener, long newTotalLength, boolean firstState)
	{
		this.monitor = newListener;
		this.totalLength = newTotalLength;
		if (firstState)
			this.state = 1;
		else
			this.state = 0;
	}
	
	@Override
	public final void write(byte[] buf, int off, int len)
	throws IOException 
	{
		if (this.monitor == null)
		{
			this.target.write(buf, off, len);
			return;
		}
		
		if (this.state == 1)
		{
			this.monitor.progress(0, this.totalLength);
			this.state = 2;
		}
		
		// The write happens before the checkpoint, so the data is already sent even if the monitor
		// then fails.
		this.target.write(buf, off, len);

		try
		{
			this.monitor.checkpoint(len);
		}
		catch (Throwable t)
		{
			throw new IOException(t.getMessage());
		}
		
		// Bulk writes finish when totalLength is zero or negative, but single-byte writes finish
		// only when it is exactly zero.
		if ((this.state == 2) && ((0) >= this.totalLength))
		{
			this.monitor.finish();
			this.state = 0;  // Prevent future progress calls.
		}
	}

	@Override
	public final void write(int b)
	throws IOException 
	{
		if (this.monitor == null)
		{
			this.target.write(b);
			return;
		}
		
		if (this.state == 1)
		{
			this.monitor.progress(0, this.totalLength);
			this.state = 2;
		}
		
		this.target.write(b);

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
	
	@Override
	public final void flush()
	throws IOException 
	{
		this.target.flush();
	}
	
	/**
	 * Ends progress reporting; the caller (HttpMessages.writeParts) reports the end itself.
	 */
	public final void finish()
	{
		// The monitor is cleared, so later writes are plain pass-throughs.
		this.state = 0;
		this.monitor = null;
	}
}
