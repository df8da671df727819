package archive;

import java.util.List;

/**
 * The directory path rule of a construct: a list of KeyVersion parts.
 */
public final class EntryList
{
  /**
   * A raw list whose elements are taken to be KeyVersion parts.
   */
  public List entries;

  public EntryList(List entries)
  {
    this.entries = entries;
  }
}
