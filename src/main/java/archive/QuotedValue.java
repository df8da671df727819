/*
 * Holds text and renders it wrapped in double quotes only when quoted is set.
 */
package archive;

public final class QuotedValue {
  public String text;
  public boolean quoted;

  public QuotedValue(String need, boolean yes) {
    text = need;
    quoted = yes;
  }

  public final String toString() {
    if (quoted)
      return new StringBuffer("\"").append(text).append("\"").toString();
    return text;
  }
}
