/*
 * Converts the value of its single argument to its toString form, and returns null when that value
 * is null. The shared FACTORY supplies the function's name and builds new instances from argument
 * lists.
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
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Function that returns a string representation of an evaluated object.
 */
public final class StringConversionFunction extends NamedFunction {

  public static final FunctionDescriptor FACTORY = new StringConversionFunctionFactory();

  public StringConversionFunction(List<?> args) throws InvalidNumberOfArguments {

    super(FACTORY, args);
    // Exactly one argument is accepted; any other count fails at construction.
    checkArgumentCount(1, 1);
  }

  @Override
  public final Object evaluate() throws HierarchicalId.ExNotHierarchicalId,
      XmlDocType.ExInvalid, FunctionErrorException,
      MissingElementContextException, XmlDoc.ExInvalidPathSyntax,
      XmlDoc.ExParseError, ExSyntaxError, XPath.ExInvalid, ParseException,
      ParserConfigurationException, SAXException {

    Object object;

    if ((object = evaluateArgument(0)) == null) {
      return null;
    }

    // Collections and numbers are converted as a whole by their own toString.
    return object.toString();
  }

}
