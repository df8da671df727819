package archive;

/**
* Returns the negated result of the wrapped matcher.
*/
public final class NotMatcher implements Matcher2 {
  /**
   * Any exception thrown by the inner matcher propagates unchanged.
   */
  private Matcher2 inner;
  
  /** Creates a new instance of NotMatcher */
  public NotMatcher(final Matcher2 inner) {
    this.inner = inner;
  }
  
    @Override
    public final boolean matches(XmlElement element, int offset){
      if (inner.matches(element, offset))
        return false;
      
      return true;
    }
}
