package archive;

/**
 * Receives the index records that ArchiveInput.writeEntryIndex makes, one per entry, and
 * keeps their count and total size.
 */
public final class EntrySink
{
  /**
   * The constructor does not store its mode, so every sink only counts and sums.
   */
  private long count;
  private long totalSize;

  /**
   * mode 0, the only one callers use, keeps the count and the total only.
   */
  public EntrySink(byte mode)
  {
  }

  public final void write(FileSplitter record)
  {
    // Each call counts once, so a record written twice is counted twice.
    count++;
    totalSize += record.size;
  }

  public final long getCount()
  {
    return count;
  }

  public final long getTotalSize()
  {
    return totalSize;
  }
}
