package archive;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A <code>PrintStream</code> capable of forwarding requests to multiple
 * child streams.
 * 
 */
public final class MultiPrintStream extends PrintStream
{
	/**
	 * Children in the order added; every output call visits them in that order.
	 */
	private List<PrintStream> streams;
	
	/**
	 * Creates an instance on the specified array of child streams.
	 * Operations invoked against this wrapping stream will be forwarded
	 * to all child streams attached.
	 * 
	 * @param streams -- A set of streams to forward calls to.
	 */
	public MultiPrintStream(PrintStream... streams)
	{
		// PrintStream needs a target. Output methods not overridden here go to System.out instead
		// of the children.
		super(System.out);
		
		this.streams = null;
		this.streams = new ArrayList<PrintStream>();
		// A null child throws. With no children, all output is dropped.
		for (PrintStream stream : streams)
		{
			if (stream == null)
			{
				throw new IllegalArgumentException("Cannot add a null stream to a MultiPrintStream.");
			}
			
			this.streams.add(stream);
		}
	}
	
	/**
	 * Adds the specified stream to the set of streams to which this
	 * <code>PrintStream</code> forwards calls.
	 * 
	 * @param stream -- A stream to forward calls to.
	 */
	public final void addStream(PrintStream stream)
	{
		if (stream == null)
		{
			throw new IllegalArgumentException("Cannot add a null stream to a MultiPrintStream.");
		}
		
		// Duplicates are kept, so a stream added twice receives everything twice.
		this.streams.add(stream);
	}

	/**
	 * Removes the child streams whose class is assignable from the
	 * specified class.
	 * 
	 * @param streamClass -- A <code>PrintStream</code> base type or concrete type.
	 */
	public final void removeStreamsOf(Class streamClass)
	{
		// The lock is the list itself, not this stream.
		synchronized(this.streams)
		{
			List<PrintStream> streamsToRemove = null;
			
			for (PrintStream stream : streams)
			{
				Class target = stream.getClass();
				// This removes children whose class is the given class or a supertype of it. For
				// example, PrintStream.class removes only children whose class is exactly
				// PrintStream.
				if (target.isAssignableFrom(streamClass))
				{
					if (streamsToRemove == null)
					{
						streamsToRemove = new ArrayList<PrintStream>();
					}
					streamsToRemove.add(stream);
				}
			}
			
			// Removal happens after the loop, so the list is not changed while it is being
			// iterated.
			if (streamsToRemove != null)
			{
				for (PrintStream stream : streamsToRemove)
				{
					// remove drops one occurrence per call; a child added twice was collected
					// twice, so both go.
					this.streams.remove(stream);
				}
			}
		}
	}
	
	//
	// Interface: PrintStream
	//
	
	/**
	 * Writes the specified character to this stream. Unlike the 
	 * <code>println(char)</code> method, this method does not terminate the line.
	 * 
	 * @param character -- The character to be written.
	 */
	@Override
	public final void print(char character)
	{
		// The char goes through the String overload, so it reaches every child.
		this.print(String.valueOf(character));
	}
	
	/**
	 * Writes the specified character to this stream, followed
	 * by a newline.
	 * 
	 * @param character -- The character to be written.
	 */	
	@Override
	public final void println(char character)
	{
		// The char goes through the String overload, so it reaches every child.
		this.println(String.valueOf(character));
	}
	
	/**
	 * Writes the specified string to this stream. Unlike the <code>println</code>
	 * method, this method does not terminate the line.
	 * 
	 * @param string -- The string to be written.
	 */
	@Override
	public final void print(String string)
	{
		for (PrintStream stream : streams)
		{
			stream.print(string);
		}
	}
	
	/**
	 * Writes a newline to each child stream.
	 */
	@Override
	public final void println()
	{
		// Each child writes its own line separator.
		for (PrintStream stream : streams)
		{
			stream.println();
		}
	}
	
	/**
	 * Writes the specified string to this stream, followed by a newline.
	 * 
	 * @param string -- The string to be written to the stream(s).
	 */
	@Override
	public final void println(String string)
	{
		for (PrintStream stream : streams)
		{
			stream.println(string);
		}
	}
	
	/**
	 * Closes all child streams.
	 */
	@Override
	public final void close()
	{
		// Closes every child, including shared ones such as System.out if added; the inherited
		// target is not closed.
		for (PrintStream stream : streams)
		{
			// Closed children stay in the list, so later writes still go to them.
			stream.close();
		}
	}
	
	/**
	 * Flushes all child streams.
	 */
	@Override
	public final void flush()
	{
		for (PrintStream stream : streams)
		{
			// Only the children are flushed, not the inherited System.out target.
			stream.flush();
		}
	}
}
