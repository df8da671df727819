package archive;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * Reads a tar stream entry by entry. The boolean constructor always uses gzip decompression.
 */
public final class ArchiveInputStream extends ArchiveInput
{
  private MetaInputStream source;
  private EntryReader entryReader;

  /**
   * <code>true</code> if we're wrapping the source
   * in a {@link GZIPInputStream} to decompress.
   */
  private boolean compressed;

  /**
   * the current positional index.
   */
  private int entryCount;
  
  /**
   * Always assumes a GZ tar archive.
   */
  public ArchiveInputStream(MetaInputStream source, boolean bGZipped)
    throws IOException
  {
    this.compressed = true;
    this.source = source;
    this.entryReader = new EntryReader(this.openStream());
    this.entryCount = 0;
  }
  
  public ArchiveInputStream(MetaInputStream dataSource, int readMode)
    throws IOException
  {
    this.compressed = false;
    
    // Read mode 2 needs seeking, so a non-seekable source is cached to a temporary file.
    if(readMode == 2 && !dataSource.isSeekable())
    {
      this.source = new TempFileCacheStream(null, dataSource);
    }
    else
    {
      this.source = dataSource;
    }
    // This constructor passes the source itself rather than openStream, so after rewind the reader
    // is built through openStream, which returns the same source when uncompressed.
    this.entryReader = new EntryReader(this.source);
    this.entryCount = 0;
  }

  private InputStream openStream()
    throws java.io.IOException
  {
    if(this.compressed)
    {
      return new GZIPInputStream(this.source);
    }

    return this.source;
  }

  /**
   * returns <code>true</code> if we can rewind and we do.
   * @return false if we can't reset, true otherwise.
   */
  public final boolean canRewind()
    throws IOException
  {
    if(this.source.isSeekable())
    {
      this.source.seek(0);
      this.entryReader = new EntryReader(this.openStream());
      this.entryCount = 0;
      
      return true;
    }
    
    return false;
  }
  
  /**
   * returns the current positional index.
   */
  public final long getEntryCount()
  {
    return this.entryCount;
  }

  public final Resource getNextEntry(boolean bSkipEmpty)
    throws IOException
  {
    EntryHeader entry = this.entryReader.next();
    
    // Tries one more read after the first null; entryCount counts the entries returned.
    if(entry == null)
    {
      // one more read before giving up on the stream
      entry = this.entryReader.next();
      
      if(entry == null)
      {
        return null;
      }
    }
    this.entryCount++;
    
    long size = entry.getSize();

    // A size of -1 means unknown length, so the content is not bounded.
    if(size == -1L)
    {
      return new ArchiveEntry(entry, new CountingInputStream(new WrapperInputStream(this.entryReader)));
    }
    
    BoundedInputStream stream = new BoundedInputStream(new WrapperInputStream(this.entryReader), size);

    return new ArchiveEntry(entry, stream);
  }
  
  public final void close()
    throws IOException
  {
    this.entryReader.close();
  }
}
