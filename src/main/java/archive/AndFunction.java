/*
 * Logical and over two or more argument expressions, evaluated left to right and each converted by
 * CastFunction.toBoolean.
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

public final class AndFunction extends NamedFunction {

  public static final FunctionDescriptor FACTORY = new AndFunctionFactory();

  public AndFunction(List params) throws NamedFunction.InvalidNumberOfArguments {
    super(FACTORY, params);
    // Requires at least two arguments, with no practical upper limit.
    checkArgumentCount(2, Integer.MAX_VALUE);
  }

  @Override
  public final Object evaluate() throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, FunctionErrorException, MissingElementContextException, XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, ExSyntaxError, XPath.ExInvalid, ParseException, ParserConfigurationException, SAXException {

    int argCount = getArgumentCount();

    for (int i = 0; i < argCount; i++) {
      // Returns false at the first false argument, so later arguments are never evaluated; for a,
      // b, c where b is false, c is not run.
      if (!CastFunction.toBoolean(evaluateArgument(i))) {
        return false;
      }
    }

    return true;

  }

}
