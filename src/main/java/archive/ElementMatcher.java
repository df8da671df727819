package archive;

/**
 * Element step of a path: the name ("*" for any) and an optional predicate.
 */
public final class ElementMatcher extends TextHolder {

  /**
   * Null when the step has no predicate. Matching then rests on the name alone.
   */
  public ElementPredicate childMatcher;

  public ElementMatcher(String name) {
    this(name, null);
  }

  public ElementMatcher(String name, ElementPredicate predicate) {
    super(name);
    this.childMatcher = predicate;
  }

  public final boolean matches(XmlElement node, int index) {
    // The name is tested first, so the predicate only ever sees elements whose name already
    // matched.
    return nameMatches(text, node) && (childMatcher == null || childMatcher.matches(node, index));
  }

  /**
   * Names compare ignoring case, a prefixed name with the qualified name and a bare one with the
   * local name, as XmlElement's own lookups do.
   */
  static boolean nameMatches(String name, XmlElement node) {
    if (name.equals("*"))
      return true;
    if (name.indexOf(':') != -1)
      return name.equalsIgnoreCase(node.qualifiedName);
    return name.equalsIgnoreCase(node.localName);
  }
}
