/*
 * Tests whether every element of a collection satisfies a predicate expression. The first argument
 * is evaluated once, while the second is run once per element, with that element placed in a
 * context frame pushed through MemberFunction. A non-collection or an empty collection gives
 * false.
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
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public final class AllFunction extends NamedFunction {

  public static final FunctionDescriptor FACTORY = new AllFunctionFactory();

  public AllFunction(final List arguments) throws NamedFunction.InvalidNumberOfArguments {
    super(FACTORY, arguments);
    checkArgumentCount(2, 2);
  }

  @Override
  public final Object evaluate() throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, FunctionErrorException, MissingElementContextException, XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, ExSyntaxError, XPath.ExInvalid, ParseException, ParserConfigurationException, SAXException {

    Object values = evaluateArgument(0);

    // Not evaluated here, because its value depends on the element bound in the frame.
    Expression expression = getArgument(1);

    if (values instanceof Collection) {

      Collection valueCollection = (Collection) values;

      if (valueCollection.isEmpty()) {
        return false;
      }

      ContextFrame context = MemberFunction.pushContext();

      try {

        Iterator it = ((Collection) values).iterator();

        while (it.hasNext()) {

          context.value = it.next();

          // Stops at the first element whose predicate is not true, skipping the rest.
          if (!CastFunction.toBoolean(expression.evaluate())) {
            return false;
          }

        }

      } finally {
        // Runs on early return and on exceptions, so the frame pushed above is always removed.
        MemberFunction.popContext();
      }

      return true;

    }

    return false;

  }

}
