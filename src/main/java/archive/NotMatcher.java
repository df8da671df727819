package archive;

/**
* Returns the negated result of the wrapped matcher.
*/
public final class NotMatcher implements ElementPredicate {
  /**
   * Any exception thrown by the inner matcher propagates unchanged.
   */
  private ElementPredicate inner;
  
  /** Creates a new instance of NotMatcher */
  public NotMatcher(final ElementPredicate inner) {
    this.inner = inner;
  }
  
    @Override
    public final boolean matches(XmlElement element, int offset){
      if (inner.matches(element, offset))
        return false;
      
      return true;
    }
}
