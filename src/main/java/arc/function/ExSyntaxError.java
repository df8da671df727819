package arc.function;

import java.util.Vector;

/**
 * Syntax error in an expression of the function language; the message shows where it was found
 * and what was expected there.
 */
public class ExSyntaxError extends arc.xml.xpath.ExSyntaxError {

  public ExSyntaxError(String expression, int position, Vector expectedTokens, String detail) {
    super(expression, position, expectedTokens, detail);
  }

  public ExSyntaxError(String expression, int unused, String detail) {
    super(expression, unused, detail);
  }

  @Override
  public String getMessage() {
    // Only the first occurrence of the XPath prefix is replaced. A message without that prefix is
    // returned unchanged.
    return super.getMessage().replaceFirst("Syntax error in XPath:", "Syntax error in expression:");
  }
}
