/*
 * Checked Throwable for XPath syntax errors that stores the expression, an error position,
 * optional expected tokens and optional detail. It builds its multi-line text only when getMessage
 * is called.
 */
package arc.xml.xpath;

import java.util.Vector;

public class ExSyntaxError extends Throwable {

  private String expression;
  private int position;
  private Vector expectedTokens;
  private String detail;

  public ExSyntaxError(String expression, int position, Vector expectedTokens, String detail) {
    this.expression = expression;
    this.position = position;
    this.expectedTokens = expectedTokens;
    this.detail = detail;
  }

  /**
   * Sets position to -1 and expected tokens to null, so getMessage prints only the expression and
   * the detail.
   */
  public ExSyntaxError(String expression, int unused, String detail) {
    this.expression = expression;
    position = -1;
    expectedTokens = null;
    this.detail = detail;
  }

  @Override
  public String getMessage() {
    StringBuffer buffer = new StringBuffer();
    buffer.append("\nSyntax error in XPath:\n");
    buffer.append("    ");
    buffer.append(expression);
    if (position != -1) {
      buffer.append("\n\n");
      buffer.append("Error at [position: ");
      buffer.append(String.valueOf(position));
      buffer.append("]:\n");
      buffer.append("    ");
      // Shows the text before the error: expression a/b[ with position 3 prints a/b followed by an
      // ellipsis. Position must lie between 0 and the expression length, or substring throws.
      buffer.append(expression.substring(0, position));
      buffer.append(" ...\n");
    }
    if (detail != null) {
      buffer.append("\n");
      buffer.append("    ").append(detail);
    }
    if (expectedTokens != null) {
      buffer.append("\n\n");
      if (expectedTokens.size() == 1)
        buffer.append("    Expected:");
      else
        buffer.append("    Expected one of:");
      for (int i = 0; i < expectedTokens.size(); i++) {
        buffer.append("\n        ");
        buffer.append(expectedTokens.get(i).toString());
      }
    }
    return buffer.toString();
  }

}
