package archive;

/**
 * Index items that create index keys.
 */
public final class IndexKey {
  /**
   * The text representation of this element
   */
  private String text;

  /**
   * The index of this key, or -1
   */
  int index;

  /**
   * Create a key from the given text and index.
   */
  public IndexKey(String ad, int at) {
    this.text = ad;
    this.index = at;
  }

  /**
   * Compare this key with another one.
   * @param obj The object to look at
   * @return true if and only if the object equals this one
   */
  @Override
  public final boolean equals(Object obj) {
    // Passing anything other than an IndexKey throws ClassCastException instead of returning
    // false.
    IndexKey ii = (IndexKey) obj;
    if(this.index != ii.index)
      return false;
    return Util.isEqual(this.text, ii.text);
  }
}
