package archive;

import java.util.List;

/**
* Returns true if any of the contained matchers matches.
*/
public final class AnyOfMatcher implements Matcher2
{
    /**
     * The list must hold only Matcher2 objects, or the cast in matches fails.
     */
    private List matchers;
  
  /** Creates a new instance of AnyOfMatcher */
  public AnyOfMatcher(List matchers) {
    this.matchers = matchers;
  }
  
    @Override
    public final boolean matches(XmlElement element, int offset){
      Matcher2 matcher;
      
      // Stops at the first match in list order; an empty list gives false.
      for (int m = 0; m < matchers.size(); m++){
        matcher = (Matcher2) matchers.get(m);
        
        if (matcher.matches(element, offset))
          return true;
      }
      
      return false;
    }
}
