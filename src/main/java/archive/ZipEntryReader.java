/*
 * Reads zip entries in order from a MetaInputStream, wraps each entry's data in a FileCopy
 * resource and counts the entries read. Rewinding seeks the source back to offset 0 and starts a
 * fresh ZipInputStream over it.
 */
package archive;

import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** A zip entry reader supports rewinding; but only if the underlying input stream is
  * seekable.
  */
public class ZipEntryReader
  extends ArchiveInput
{
  // Constructor
  // ***************************************************************************
  public ZipEntryReader(MetaInputStream rawInput, int style)
    throws IOException
  {
    // For style 2, non-seekable input is cached in a temporary stream.
    //
    if ((style == 2) && !rawInput.isSeekable())
    {
      this.source = new TempFileCacheStream(null, rawInput);
    }
    else
    {
      this.source = rawInput;
    }
    this.zipStream = new ZipInputStream(this.source);
    this.entryCount = 0;
  }
  
  // API
  // ***************************************************************************
  public final boolean canRewind()
    throws IOException
  {
    // Besides answering, this rewinds a seekable source as a side effect: it seeks to position 0,
    // builds a new ZipInputStream and resets the entry count.
    if (this.source.isSeekable())
    {
      this.source.seek(0L);
      this.zipStream = new ZipInputStream(this.source);
      this.entryCount = 0;
      return true;
    }
    else return false;
  }
  
  public final long getPosition()
  {
    // The position is the number of entries returned since construction or the last rewind, not a
    // byte offset.
    return this.entryCount;
  }
  
  public final Resource getNextEntry(boolean skipBodyInput)
    throws IOException
  {
    ZipEntry entry = this.zipStream.getNextEntry();
    if (entry == null)
    {
      // After a null first result, one more getNextEntry call is made before null is returned.
      entry = this.zipStream.getNextEntry();
      if (entry == null) return null;
    }
    this.entryCount += 1;
    
    // A size of -1 means the entry header gave no size, so the body is only counted; otherwise it
    // is bounded to exactly that many bytes.
    long finiteLength = entry.getSize();
    if (finiteLength == -1) return new FileCopy(entry, new CountingInputStream(new WrapperInputStream(this.zipStream)));
    return new FileCopy(entry, new BoundedInputStream(new WrapperInputStream(this.zipStream), finiteLength));
  }
  
  public final void close()
    throws IOException
  {
    this.zipStream.close();
  }
  
  // Private
  // ***************************************************************************
  private MetaInputStream source;
  private ZipInputStream zipStream;
  private int entryCount;
}
