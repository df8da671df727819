/*
 * Presents one archive entry as a Resource. Name and size come from the entry header. The content
 * stream is handed in by the archive reader, and open returns that same stream on every call
 * rather than a fresh one.
 */
package archive;

/*
 * Provides a Resource view of an archive entry.
 */
final class ArchiveEntry implements Resource
{
  private EntryHeader header;
  private MetaInputStream content;

  public ArchiveEntry(EntryHeader entry, MetaInputStream content)
  {
    this.header = entry;
    this.content = content;
  }

  public final boolean isEmpty()
  {
    return this.header.hasLength();
  }

  public final String getName()
  {
    return this.header.getName();
  }

  public final String getLabel()
  {
    return null;
  }
  
  public final long getSize()
  {
    return this.header.getSize();
  }

  public final MetaInputStream open()
  {
    return this.content;
  }
}
