package archive;

/**
 * The header of one tar entry, as EntryReader reads it.
 */
final class EntryHeader
{
  private final String name;
  private final long size;
  /**
   * The tar typeflag character taken from the header block.
   */
  private final char type;

  EntryHeader(String name, long size, char type)
  {
    this.name = name;
    this.size = size;
    this.type = type;
  }

  public final String getName()
  {
    return name;
  }

  /**
   * The number of data bytes, or -1 when the header does not give it.
   */
  public final long getSize()
  {
    return size;
  }

  /**
   * True when the entry is a header only, with no data of its own: a directory or a link.
   * ArchiveEntry.isEmpty() returns this.
   */
  public final boolean hasLength()
  {
    // In tar, '5' is a directory, '1' a hard link and '2' a symbolic link.
    return type == '5' || type == '1' || type == '2';
  }
}
