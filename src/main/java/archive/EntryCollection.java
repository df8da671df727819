/*
 * Collects archive items and output sinks, each list created on first add. finish releases them in
 * order: every item's source is closed first, then the sink chain closes each sink in turn.
 */
package archive;

import java.io.IOException;
import java.util.Vector;

public final class
EntryCollection
{
	public EntryCollection()
	{
		this.entries	= null;
		this.sinks		= null;
	}

	public final void add(ArchiveItem entry)
	{
		if (this.entries == null)
		{
			this.entries = new Vector(1);
		}
		this.entries.add(entry);
	}

	public final void addSink(OutputSink sink)
	{
		if (this.sinks == null)
		{
			this.sinks = new SinkChain();
		}
		this.sinks.items.add(sink);
	}

	public final void
	finish()
		throws IOException
	{
		/**
		 * Each entry closes its associated data source before the sinks
		 * are finished.
		 */
		if (this.entries != null)						
		{
			for (int i = 0;  i < this.entries.size(); ++i)
			{
				ArchiveItem entry =	(ArchiveItem)this.entries.get(i);
											
				entry.close();
			}													
		}

		// A collection that never received a sink skips this step, since sinks stays null.
		if (this.sinks != null)
		{
			this.sinks.close();
		}
	}

	public Vector  entries;
	public SinkChain sinks;
}
