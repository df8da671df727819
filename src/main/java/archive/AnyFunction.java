/*
 * Tests whether at least one element of a collection satisfies a predicate expression. The
 * collection argument is evaluated once, while the predicate is re-evaluated for each element,
 * which is placed in a context frame pushed through MemberFunction. A non-collection or an empty
 * collection gives false.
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

public final class AnyFunction extends NamedFunction {

  public static final FunctionDescriptor FACTORY = new AnyFunctionFactory();

  public AnyFunction(final List arguments) throws NamedFunction.InvalidNumberOfArguments {
    super(FACTORY, arguments);
    checkArgumentCount(2, 2);
  }

  @Override
  public final Object evaluate() throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, FunctionErrorException, MissingElementContextException, XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, ExSyntaxError, XPath.ExInvalid, ParseException, ParserConfigurationException, SAXException {

    Object values = evaluateArgument(0);

    // Left unevaluated here; it is run once per element below.
    Expression expression = getArgument(1);

    if (values instanceof Collection) {

      Collection valueCollection = (Collection) values;

      if (valueCollection.isEmpty()) {
        return false;
      }

      ContextFrame context = MemberFunction.pushContext();

      try {

        for (Iterator it = ((Collection) values).iterator(); it.hasNext(); ) {

          context.value = it.next();

          // Returns true at the first matching element, and the finally block still pops the frame
          // before the value leaves.
          if (CastFunction.toBoolean(expression.evaluate())) {
            return true;
          }

        }

      } finally {
        MemberFunction.popContext();
      }

      // Reached only when no element matched.
      return false;

    }

    return false;

  }

}
