package archive;

/**
 * Predicate of a path step: tests an element found at childIndex among its parent's children.
 */
public interface ElementPredicate {

  /**
   * Through ElementMatcher, this is called only after the step's name has matched.
   */
  boolean matches(XmlElement element, int childIndex);

}
