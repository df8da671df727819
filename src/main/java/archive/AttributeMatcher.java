package archive;

/**
 * Tests attribute name of the element: op 1 is "=", op 2 is "!=" and op 3 only asks that the
 * attribute be present. A Long or Double value compares numerically, a String value as text.
 */
public final class AttributeMatcher implements ElementPredicate {

  public String name;
  public int op;
  public Object value;

  public AttributeMatcher(String name, int op, Object value) {
    this.name = name;
    this.op = op;
    this.value = value;
  }

  @Override
  public final boolean matches(XmlElement element, int childIndex) {
    if (name.equals("*")) {
      // "@*" stands for any attribute.
      if (element.attributes != null)
        for (int i = 0; i < element.attributes.size(); i++) {
          // The element matches as soon as any one attribute passes, so with op 2 a single
          // differing attribute is enough.
          if (ChildValueMatcher.compare(((Attribute) element.attributes.get(i)).getText(), op, value))
            return true;
        }
      return false;
    }
    Attribute attribute = element.getAttribute(name);
    // A missing attribute fails every op, op 2 and op 3 included.
    if (attribute == null)
      return false;
    return ChildValueMatcher.compare(attribute.getText(), op, value);
  }
}
