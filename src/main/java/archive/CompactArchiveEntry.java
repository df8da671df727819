package archive;

/**
 * One entry of a version 2 archive as CompactArchiveReader reads it. The writer stores the entry's
 * name first and its type second; a directory entry has the type "//DIRECTORY//" and no data.
 */
final class CompactArchiveEntry implements Resource
{
  private final String name;
  private final String type;
  private final long length;
  public final MetaInputStream stream;

  public CompactArchiveEntry(String name, String type, boolean deflated, MetaInputStream stream, long length)
  {
    this.name = name;
    this.type = type;
    this.stream = stream;
    this.length = length;
    // The stream is labelled with the entry type here, so stream must not be null.
    stream.setContentType(type);
  }

  public final String getName()
  {
    return name;
  }

  public final String getLabel()
  {
    return type;
  }

  public final long getSize()
  {
    return length;
  }

  public final MetaInputStream open()
  {
    return stream;
  }

  public final boolean isEmpty()
  {
    // Directories are recognised by type alone, whatever the length.
    return "//DIRECTORY//".equals(type);
  }
}
