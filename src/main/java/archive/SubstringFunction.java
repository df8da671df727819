/*
 * Takes a value, a start index and an optional end index, and returns the substring of the value's
 * toString form. When the value is a Collection, it returns a list holding the substring of each
 * element. A null value gives null, and a missing end means the end of the string.
 */
package archive;

import arc.dtype.HierarchicalId;
import arc.dtype.XmlDocType;
import arc.function.FunctionErrorException;
import arc.function.MissingElementContextException;
import arc.function.NamedFunction;
import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * String function that returns a substring of a given string or set of
 * strings.
 */
public final class SubstringFunction extends NamedFunction {

  public static final FunctionDescriptor FACTORY = new SubstringFunctionFactory();

  public SubstringFunction(List<?> args) throws InvalidNumberOfArguments {

    super(FACTORY, args);
    // Takes two or three arguments: the value, the start, and optionally the end.
    checkArgumentCount(2, 3);
  }

  @Override
  public final Object evaluate() throws HierarchicalId.ExNotHierarchicalId,
      XmlDocType.ExInvalid, FunctionErrorException,
      MissingElementContextException, XmlDoc.ExInvalidPathSyntax,
      XmlDoc.ExParseError, ExSyntaxError, XPath.ExInvalid, ParseException,
      ParserConfigurationException, SAXException {

    Object object;
    Number from;
    Number to;

    if ((object = evaluateArgument(0)) == null) {
      return null;
    }
    // Start and end must evaluate to Numbers, and only their int values are used, so 2.7 acts as
    // 2.
    from = (Number) evaluateArgument(1);
    // Integer.MAX_VALUE marks an open end, so an end argument that evaluates to exactly that value
    // is treated the same way.
    to = (getArgumentCount() > 2 ? (Number) evaluateArgument(2) : Integer.MAX_VALUE);

    if (object instanceof Collection) {
      Collection<?> list = (Collection<?>) object;
      List<String> subs = new ArrayList<String>(list.size());
      for (Object o : list) {
        // Each element is cut with the same indices, and null elements stay null in the result
        // list.
        subs.add(substring(o, from.intValue(), to.intValue()));
      }
      return subs;
    }
    return substring(object, from.intValue(), to.intValue());
  }

  private static String substring(Object o, int s, int f) {
    if (o == null)
      return null;
    if (f == Integer.MAX_VALUE)
      return o.toString().substring(s);
    // Example: "archive" with 2 and 4 gives "ch", and with no end it gives "chive"; indices
    // outside the string make String.substring throw.
    return o.toString().substring(s, f);
  }

}
