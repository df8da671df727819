/*
 * Adds two evaluated arguments, choosing the result type from the runtime types of both values. A
 * null operand yields the other operand unchanged, and two nulls yield null. Numbers are summed
 * with Integer, Long, BigDecimal or double arithmetic, a Date counts as its epoch milliseconds
 * from getTime(), and any other pairing is joined as text.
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

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public final class AddFunction extends NamedFunction {

  /**
   * Shared descriptor that names this function "add" and builds instances from argument lists; the
   * registry files it under that name.
   */
  public static final FunctionDescriptor FACTORY = new AddFunctionFactory();

  public AddFunction(List arguments) throws NamedFunction.InvalidNumberOfArguments {
    super(FACTORY, arguments);
    // Rejects any list that does not hold exactly two expressions, so evaluate can read arguments
    // 0 and 1 without further checks.
    checkArgumentCount(2, 2);
  }

  public AddFunction(Expression left, Expression right) {
    super(FACTORY, Util.asList(new Expression[]{left, right}));
  }

  @Override
  public final Object evaluate() throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, FunctionErrorException, MissingElementContextException, XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, ExSyntaxError, XPath.ExInvalid, ParseException, ParserConfigurationException, SAXException {

    Object result0 = evaluateArgument(0);
    Object result1 = evaluateArgument(1);

    if (result0 == null) {
      return result1;
    }

    if (result1 == null) {
      return result0;
    }

    if (result0 instanceof Number) {

      Number number0 = (Number) result0;

      if (result1 instanceof Number) {

        Number number1 = (Number) result1;

        // Long with Long or Integer stays Long: Long 5 plus Integer 3 gives Long 8.
        if (number0 instanceof Long) {
          if (number1 instanceof Long) {
            return Long.valueOf(number0.longValue() + number1.longValue());
          } else if (number1 instanceof Integer) {
            return Long.valueOf(number0.longValue() + number1.intValue());
          }
        }

        // Integer with Integer stays Integer, and Integer with Long widens to Long; other integral
        // pairings, such as Short, reach the double sum below.
        if (number0 instanceof Integer) {
          if (number1 instanceof Integer) {
            return Integer.valueOf(number0.intValue() + number1.intValue());
          } else if (number1 instanceof Long) {
            return Long.valueOf(number0.longValue() + number1.longValue());
          }
        }

        // if there is a big-decimal involved, try to keep the result as a big decimal
        if (number0 instanceof BigDecimal) {

          if (number1 instanceof BigDecimal) {
            return ((BigDecimal) number0).add((BigDecimal) number1);
          } else if (number1 instanceof Double) {
            // BigDecimal.valueOf(double) goes through the double's decimal string, so Double 0.1
            // is added as exactly 0.1.
            return ((BigDecimal) number0).add(BigDecimal.valueOf(((Double) number1).doubleValue()));
          } else if (number1 instanceof Float) {
            // The float is widened to double before conversion, so its binary value, not its
            // shortest decimal text, is added.
            return ((BigDecimal) number0).add(BigDecimal.valueOf(((Float) number1).floatValue()));
          } else if (number1 instanceof Long) {
            return ((BigDecimal) number0).add(BigDecimal.valueOf(((Long) number1).longValue()));
          } else if (number1 instanceof Integer) {
            return ((BigDecimal) number0).add(BigDecimal.valueOf(((Integer) number1).intValue()));
          }

        } else if (number1 instanceof BigDecimal) {

          if (number0 instanceof Double) {
            return ((BigDecimal) number1).add(BigDecimal.valueOf(((Double) number0).doubleValue()));
          } else if (number0 instanceof Float) {
            return ((BigDecimal) number1).add(BigDecimal.valueOf(((Float) number0).floatValue()));
          } else if (number0 instanceof Long) {
            return ((BigDecimal) number1).add(BigDecimal.valueOf(((Long) number0).longValue()));
          } else if (number0 instanceof Integer) {
            return ((BigDecimal) number1).add(BigDecimal.valueOf(((Integer) number0).intValue()));
          }

        }

        // Every numeric pairing not returned above, including Double with Integer or BigDecimal
        // with Short, is summed as double and boxed as Double.
        return number0.doubleValue() + number1.doubleValue();

      } else if (result1 instanceof Date) {

        Date date1 = (Date) result1;

        if (number0 instanceof Long) {
          // A number plus a Date adds the date's epoch milliseconds, so Integer 1000 plus a Date
          // gives a Long one second later in millis, not a Date.
          return Long.valueOf(number0.longValue() + date1.getTime());
        } else if (number0 instanceof Integer) {
          return Long.valueOf(number0.intValue() + date1.getTime());
        }

        return number0.doubleValue() + date1.getTime();

      }

    }

    if (result0 instanceof Date) {

      Date date0 = (Date) result0;

      if (result1 instanceof Date) {

        Date date1 = (Date) result1;

        // Two dates sum their millisecond values into a boxed Long, not a Date.
        return date0.getTime() + date1.getTime();

      } else if (result1 instanceof Number) {

        Number number1 = (Number) result1;

        if (number1 instanceof Long) {
          return date0.getTime() + number1.longValue();
        } else if (number1 instanceof Integer) {
          return date0.getTime() + number1.intValue();
        }

        return date0.getTime() + number1.doubleValue();

      }

    }

    // otherwise, string-add the arguments
    if (result0 instanceof String || result1 instanceof String) {
      // Reached by any pairing not handled above, such as Boolean with String or Number with
      // Boolean; Integer 1 with String "a" gives "1a".
      return result0.toString() + result1.toString();
    } else {
      return result0.toString() + result1.toString();
    }

  }

}
