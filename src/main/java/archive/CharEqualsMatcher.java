package archive;

/**
* Tests if the given value equals a single defined value.
*/
public final class CharEqualsMatcher implements ElementPredicate {

  private int value;
  
  /** Creates a new instance of CharEqualsMatcher */
  public CharEqualsMatcher(final int value) {
    this.value = value;
  }

  /**
  * Returns true if the given value equals the defined value.
  */
  @Override
  public final boolean matches(XmlElement element, int offset){
    // The offset argument is compared to value; the element argument is ignored.
    if (offset == value)
      return true;
    
    return false;
  }
}
