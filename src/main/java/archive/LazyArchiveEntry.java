/*
 * Part whose data is not read from the DIME reader until asked for. getStream fetches the reader's
 * next part once and caches it as the delegate, while writeTo asks the reader for another next
 * part on each call. close releases the base part, then closes and drops the reader.
 */
package archive;

import arc.archive.ArchiveXmlOutput;
import arc.file.matching.FileSystemCompiler;
import arc.message.DimeRecord;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Part that is obtained from a given reader but whose contents
 * are not opened until either the writeTo or getStream methods are called.
 */
final class
LazyArchiveEntry extends Part
{
	public
	LazyArchiveEntry(DimeReader reader, String name, long length, String content_id)
		throws IOException
	{
		super(1, name, null, length, 1);
		this.reader = reader;
	}

	@Override
	public final MetaInputStream
	getStream()
		throws DimeRecord.ExInvalidDIMEFormat, IOException
	{
		// Only the first call advances the reader; later calls reuse the cached delegate.
		if (this.delegate == null)
			this.delegate = this.reader.nextPart();
		return this.delegate.getStream();
	}

	@Override
	public final void
	close()
		throws DimeRecord.ExInvalidDIMEFormat, IOException
	{
		super.close();
		// Nulling the reader makes a second close skip it.
		if (this.reader != null)
		{
			this.reader.close();
			this.reader = null;
		}
	}

    @Override
    public final void
    writeTo(OutputStream os, StatusCheck monitor)
        throws ArchiveXmlOutput.ExInvalidType,
               FileSystemCompiler.ExTerminated,
               DimeRecord.ExInvalidDIMEFormat,
               IOException, InterruptedException
    {
        this.reader.nextPart().writeTo(os, monitor);
    }

	/* Private Variables ===================================================== */
	private Part		delegate;
	private DimeReader	reader;
}
