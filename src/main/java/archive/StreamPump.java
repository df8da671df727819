/*
 * Runnable that copies lines from a reader to a LinePrinter until end of stream. Other threads
 * call awaitDone, which waits on this object's monitor until run sets the done flag through
 * markDone.
 */
package archive;

import java.io.BufferedReader;

public final class StreamPump implements Runnable
{
	private LinePrinter   sink;
	private BufferedReader      src;

	public  StreamPump(BufferedReader src, LinePrinter sink)
	{ this.src  = src  ;
		this.sink = sink ;
			this.done = false;
	}

	private boolean done;

	/**
	 * Blocks until the source reaches end of stream, or until reading or printing throws.
	 */
	public synchronized final void awaitDone()
	{
		// The flag is checked again after every wakeup to guard against spurious ones, and an
		// interrupt is swallowed, so the wait continues.
		while (!done) try
		{ wait() ; }
		catch (Throwable t)
		{ }
	}


	@Override
	public final void run()
	{
		WorkerThread.currentThread().setName("OutputSink");
		try
		{
			String output = src.readLine();
			while (output != null)
			{
				sink.println(output);
				output = src.readLine();
			}
			markDone();
		}
		catch (Throwable t)
		{
			t.printStackTrace();
			// Marking done on failure as well stops waiters from blocking forever.
			markDone();
		}
	}

	private synchronized void markDone()
	{
		done = true;
		notify();
	}
}
