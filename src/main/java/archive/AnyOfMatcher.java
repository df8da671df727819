package archive;

import java.util.List;

/**
* Returns true if any of the contained matchers matches.
*/
public final class AnyOfMatcher implements ElementPredicate
{
    /**
     * The list must hold only ElementPredicate objects, or the cast in matches fails.
     */
    private List matchers;
  
  /** Creates a new instance of AnyOfMatcher */
  public AnyOfMatcher(List matchers) {
    this.matchers = matchers;
  }
  
    @Override
    public final boolean matches(XmlElement element, int offset){
      ElementPredicate matcher;
      
      // Stops at the first match in list order; an empty list gives false.
      for (int m = 0; m < matchers.size(); m++){
        matcher = (ElementPredicate) matchers.get(m);
        
        if (matcher.matches(element, offset))
          return true;
      }
      
      return false;
    }
}
