/*
 * Adapts a plain InputStream to MetaInputStream by forwarding reads and available to it. When the
 * wrapped stream is itself a MetaInputStream, seekability, lengths, position and seek are
 * delegated to it. Otherwise isSeekable is false, lengths are -1, and position and seek throw
 * IOException naming the wrapped class. close does nothing, so the caller keeps ownership of the
 * wrapped stream.
 */
package archive;

import java.io.IOException;
import java.io.InputStream;

/**
 * The WrapperInputStream wraps a boring old input stream into a MetaInputStream.
 */
public final class WrapperInputStream extends MetaInputStream
{
	private boolean unused;
	private InputStream wrapped;
	private String wrappedName;
	
	public WrapperInputStream(InputStream wrapped)
	{
		this.wrapped = wrapped;
		this.wrappedName = null;
		this.unused = false;
	}
	public WrapperInputStream(MetaInputStream wrapped)
	{
		this.wrapped = wrapped;
		// Copied once, so a later setName on the wrapped stream is not seen here, and setName on
		// this wrapper does not change what getName returns.
		this.wrappedName = wrapped.getName();
		this.unused = false;
	}
	
	@Override
	public final boolean isSeekable()
	{
		if (this.wrapped instanceof MetaInputStream)
		{
			MetaInputStream mis = (MetaInputStream)this.wrapped;
			return mis.isSeekable();
		}
		return false;
	}
	@Override
	public final long remaining()
	{
		if (this.wrapped instanceof MetaInputStream)
		{
			MetaInputStream mis = (MetaInputStream)this.wrapped;
			return mis.remaining();
		}
		return -1;
	}
	@Override
	public final long totalLength()
	{
		if (this.wrapped instanceof MetaInputStream)
		{
			MetaInputStream mis = (MetaInputStream)this.wrapped;
			return mis.totalLength();
		}
		return -1;
	}
	
	@Override
	public final long position()
	throws IOException
	{
		if (this.wrapped instanceof MetaInputStream)
		{
			MetaInputStream mis = (MetaInputStream)this.wrapped;
			return mis.position();
		}
		throw new IOException("Cannot get position with class: "+this.wrapped.getClass().getName());
	}
	@Override
	public final long seek(long pos)
	throws IOException
	{
		if (this.wrapped instanceof MetaInputStream)
		{
			MetaInputStream mis = (MetaInputStream)this.wrapped;
			return mis.seek(pos);
		}
		throw new IOException("Cannot seek with class: "+this.wrapped.getClass().getName());
	}
	
	@Override
	public final int read(byte[] buf, int off, int len)
	throws IOException
	{
		return this.wrapped.read(buf, off, len);
	}
	@Override
	public final int read()
	throws IOException
	{
		return this.wrapped.read();
	}
	
	@Override
	public final int available()
	throws IOException
	{
		// Replaces the base version, which derives available from remaining(); here the wrapped
		// stream answers, so plain streams still report a count.
		return this.wrapped.available();
	}

	
	@Override
	public final void close()
	{
		// This method does nothing, so the wrapped stream stays open.
	}
	
	@Override
	public final String getName()
	{
		return this.wrappedName;
	}
}
