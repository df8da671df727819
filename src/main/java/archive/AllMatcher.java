package archive;

import java.util.List;

/**
 * Matches when every contained matcher matches (the "and" of a predicate).
 */
public final class AllMatcher implements ElementPredicate {

  /**
   * The ElementPredicate operands in source order.
   */
  public List matchers;

  public AllMatcher(List matchers) {
    this.matchers = matchers;
  }

  @Override
  public final boolean matches(XmlElement element, int childIndex) {
    // Stops at the first matcher that fails. An empty list matches every element.
    for (int m = 0; m < matchers.size(); m++) {
      if (!((ElementPredicate) matchers.get(m)).matches(element, childIndex))
        return false;
    }
    return true;
  }
}
