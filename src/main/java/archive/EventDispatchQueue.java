package archive;

import java.util.LinkedList;

import javax.swing.SwingUtilities;

/**
 * Delivers posted samples to the handler on the Swing event thread, one sample per invokeLater
 * run.
 */
public final class EventDispatchQueue implements Runnable
{
	private boolean scheduled;
	
	private boolean fifo;

	private EventHandler handler;
	
	private LinkedList queue;	

	public EventDispatchQueue(EventHandler handler, boolean ordered)
	{
		this.queue = new LinkedList();
		this.handler = handler;
		this.scheduled = false;
		this.fifo = true;
	}

	public final void post(Sample event)
	{
		post(event, null);
	}
	
	/**
	 * Posts an event to the dispatcher.
	 * Outside the event dispatch thread the handler is not invoked immediately;
	 * instead, it is invoked asynchronously through the user interface event queue.
	 * If an event merger argument is not null the dispatcher will use the
	 * event merger to attempt to merge the current event with the event
	 * at the end of the queue.
	 * If unable to merge, the current event is added to the end of the queue.
	 */
	public final void post(Sample current, EventMerger merger)
	{
		boolean schedule = false;
		
		//
		// Fast-path to bypass scheduling if invoked from within
		// the AWT event queue thread.
		//
		if (SwingUtilities.isEventDispatchThread())
		{
			// On the event thread a sample is handled at once and can overtake samples still
			// queued.
			this.handler.handle(current);
			return;
		}

		//
		// Queue the event and, if no dispatch is pending, notify the
		// handler asynchronously, via the AWT event queue.
		//
		synchronized (this.queue)
		{
			Sample previous = null;
			
			// Merging is tried only against the last queued sample; a merged result replaces it.
			if (merger != null && !this.queue.isEmpty())
			{
	    		previous = (Sample) this.queue.peekLast();
    			Sample merge = merger.merge(previous, current);
    			if (merge != null)
    			{
    				this.queue.removeLast();
    				current = merge;
    			}
    		}
    		
			this.queue.add(current);
			
			//
    		// The <scheduled> value is updated while NOT within the event dispatch thread!!!
    		//
			if (this.scheduled == false)
			{
				// At most one run is pending at a time; the flag is set under the queue lock.
				schedule = true;
				this.scheduled = true;
			}
		}
		
		if (schedule)
		{
			SwingUtilities.invokeLater(this);
		}
	}

	/**
	 * Runs on the AWT thread after an event was posted.
	 * Processes the next event in the queue.
	 */
	@Override
	public final void run()
	{
		boolean schedule = false;
		Sample current = null;
		
		//
		// Extract the next element to handle
		//
		synchronized(this.queue)
		{
			if (this.fifo)
			{
				if (!this.queue.isEmpty())
				{
					current = (Sample) this.queue.remove(0);
				}
			}
			else
			{
				current = (Sample) this.queue.remove(0);
			}
			
			//
	    	// Check to see if we need to schedule again
	    	//
	    	if (this.queue.isEmpty())
	    	{
	    		// Cleared under the lock, so a post arriving after this schedules a new run.
	    		this.scheduled = false;
			}
	    	else
	    	{
	    		schedule = true;
	    	}
		}
		
		if (current != null)
		{
			// The handler runs outside the lock, so it may post without blocking.
			handler.handle(current);
		}
		
		//
		// If events remain in the queue, request another swing dispatch
		// (since this method only handles one event per invocation).
		//
		if (schedule)
		{
			SwingUtilities.invokeLater(this);
		}
	}
}
