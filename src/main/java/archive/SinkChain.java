/*
 * Output sink that hands each successive write to the next sink in its list, reporting the sink
 * count as both size and capacity.
 */
package archive;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class
SinkChain implements OutputSink
{
	List items = new ArrayList();

	/**
	 * Starts at -1 so the first write goes to item 0. With two sinks, writes go to 0 then 1, and a
	 * third raises the index to 2, where get throws IndexOutOfBoundsException.
	 */
	private int index = -1;

	@Override
	public final int getCapacity()
	{
		return this.items.size();
	}

	@Override
	public final int getSize()
	{
		return this.items.size();
	}

	@Override
	public final void writeTo(MetaInputStream source, String filename)
		throws IOException
	{
		// Each write goes to the next sink in the chain
		if (this.index < getSize())
		{
			this.index++;
		}
		OutputSink sink = (OutputSink)this.items.get(this.index);

		sink.writeTo(source, filename);
	}

	@Override
	public final void close()
		throws IOException
	{
		// Sinks are closed in list order; an exception from one stops the loop before the rest are
		// closed.
		for (int i = 0; i < this.items.size(); ++i)
		{
			OutputSink sink = (OutputSink)this.items.get(i);

			sink.close();
		}
	}
}
