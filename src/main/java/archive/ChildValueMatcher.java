package archive;

import java.math.BigDecimal;

/**
 * Tests the values of the element's children called name, with the operators of
 * AttributeMatcher; it matches when any such child passes.
 */
public final class ChildValueMatcher implements ElementPredicate {

  public String name;
  public int op;
  public Object value;

  public ChildValueMatcher(String name, int op, Object value) {
    this.name = name;
    this.op = op;
    this.value = value;
  }

  @Override
  public final boolean matches(XmlElement element, int childIndex) {
    // An element without children never matches, whatever the op.
    if (element.children == null)
      return false;
    for (int i = 0; i < element.children.size(); i++) {
      XmlElement child = (XmlElement) element.children.get(i);
      if (ElementMatcher.nameMatches(name, child) && compare(child.getText(), op, value))
        return true;
    }
    return false;
  }

  /**
   * Compares text against value with op; text that is no number never equals a numeric value.
   */
  static boolean compare(String text, int op, Object value) {
    // Op 3 asks only for presence, and callers get here only once a child or attribute exists.
    if (op == 3)
      return true;
    boolean equal;
    // Numbers compare through BigDecimal after trimming, so " 2.0 " equals 2L.
    if (value instanceof Number) {
      try {
        equal = text != null
            && new BigDecimal(text.trim()).compareTo(new BigDecimal(value.toString())) == 0;
      } catch (NumberFormatException e) {
        equal = false;
      }
    } else {
      // Text compares exactly, with no trimming. A null text never equals a String value.
      equal = value.equals(text);
    }
    // Every op other than 1 inverts the result.
    return op == 1 ? equal : !equal;
  }
}
