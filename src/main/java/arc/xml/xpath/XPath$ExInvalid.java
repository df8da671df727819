package arc.xml.xpath;

/**
 * Checked Throwable, like ExSyntaxError, so it must be declared or caught.
 */
public class XPath$ExInvalid extends Throwable {

  public XPath$ExInvalid(String expression, String detail) {
    super("The xpath '" + expression + "' is invalid: " + detail);
  }
}
