package archive;

public final class SizedStamp
{
  long size;
  /**
   * Boxed, so it may be null. size is primitive and always set.
   */
  Long modified;

  public SizedStamp(long size, Long modified)
  {
    this.size = size;
    this.modified = modified;
  }
}
