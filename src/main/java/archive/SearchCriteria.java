package archive;

import java.util.Date;

/**
 * What a visitor looks for about an entry.
 */
public final class SearchCriteria
{
  /**
   * Step.matchRef passes a fresh instance, so label and both dates start null and the sizes and
   * flags start at zero.
   */
  public String label;

  public Date minimumDate, maximumDate;

  public long minimumSize, maximumSize;

  public int flags;

  /** Look the entry up by namespace and name first. */
  public boolean recursive;

  public boolean descending;

  /** Match the name ignoring case. */
  public boolean includeHidden;
}
