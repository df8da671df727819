/*
 * Subtracts the second evaluated argument from the first, choosing the arithmetic by runtime type.
 * Integer and Long pairs stay integral, and BigDecimal paired with Double, Float, Long or Integer
 * stays BigDecimal. Other number pairs fall back to double, and Dates take part as their epoch
 * milliseconds. Both constructors register with FACTORY, and evaluate returns null for type pairs
 * it does not handle.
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

/**
 * Function that evaluates two arguments and subtracts the second from the
 * first. Numbers and dates are supported.
 */
public final class SubtractFunction extends NamedFunction {

  public static final FunctionDescriptor FACTORY = new SubtractFunctionFactory();

  public SubtractFunction(List<?> a) throws InvalidNumberOfArguments {

    super(FACTORY, a);
    // Exactly two arguments are required.
    checkArgumentCount(2, 2);
  }

  /**
   * Builds the two-argument form directly from two expressions, so no count check is needed.
   */
  public SubtractFunction(Expression e1, Expression e2) {

    super(FACTORY, Util.asList(new Expression[] { e1, e2 }));
  }

  @Override
  public final Object evaluate() throws HierarchicalId.ExNotHierarchicalId,
      XmlDocType.ExInvalid, FunctionErrorException,
      MissingElementContextException, XmlDoc.ExInvalidPathSyntax,
      XmlDoc.ExParseError, ExSyntaxError, XPath.ExInvalid, ParseException,
      ParserConfigurationException, SAXException {

    Object e0 = evaluateArgument(0);
    Object e1 = evaluateArgument(1);
    
    // A null operand is not treated as zero; the other operand is returned unchanged, so null
    // minus 5 yields 5.
    if (e0 == null) return e1;
    if (e1 == null) return e0;

    if (e0 instanceof Number) {
      Number n0 = (Number)e0;
      if (e1 instanceof Number) {
        Number n1 = (Number)e1;
        
        // Long minus Long or Integer gives a Long; Long minus any other Number falls through to
        // the later checks.
        if ((n0 instanceof Long)) {
          if (n1 instanceof Long) {
            return n0.longValue() - n1.longValue();
          } else if (n1 instanceof Integer) {
            return n0.longValue() - n1.intValue();
          }
        }
        if (n0 instanceof Integer) {
          if (n1 instanceof Integer) {
            // Integer minus Integer uses int arithmetic and returns an Integer, while Integer
            // minus Long widens to long.
            return n0.intValue() - n1.intValue();
          } else if (n1 instanceof Long) {
            return n0.longValue() - n1.longValue();
          }
        }
        if (n0 instanceof BigDecimal) {
          if (n1 instanceof BigDecimal) {
            return ((BigDecimal)n0).subtract((BigDecimal)n1);
          } else 
          if (n1 instanceof Double) {
            // BigDecimal.valueOf(double) goes through the double's decimal string, so a Double 0.1
            // subtracts exactly 0.1.
            return ((BigDecimal)n0).subtract(BigDecimal.valueOf(((Double)n1).doubleValue()));
          } else
          if (n1 instanceof Float) {
            // The float is widened to double first, so 0.1f subtracts 0.10000000149011612.
            return ((BigDecimal)n0).subtract(BigDecimal.valueOf(((Float)n1).floatValue()));
          } else 
          if (n1 instanceof Long) {
            return ((BigDecimal)n0).subtract(BigDecimal.valueOf(((Long)n1).longValue()));
          } else
          if (n1 instanceof Integer) {
            return ((BigDecimal)n0).subtract(BigDecimal.valueOf(((Integer)n1).intValue()));
          }
        } else
        if (n1 instanceof BigDecimal) {
          if (n0 instanceof Double) {
            // This computes -n1 + n0, which equals n0 - n1; for example, Integer 5 minus
            // BigDecimal 1.5 is -1.5 + 5 = 3.5.
            return ((BigDecimal)n1).negate().add(BigDecimal.valueOf(((Double)n0).doubleValue()));
          } else
          if (n0 instanceof Float) {
            return ((BigDecimal)n1).negate().add(BigDecimal.valueOf(((Float)n0).floatValue()));
          } else 
          if (n0 instanceof Long) {
            return ((BigDecimal)n1).negate().add(BigDecimal.valueOf(((Long)n0).longValue()));
          } else
          if (n0 instanceof Integer) {
            return ((BigDecimal)n1).negate().add(BigDecimal.valueOf(((Integer)n0).intValue()));
          }
        }
        
        // Every remaining number pair, such as Double with Long or BigDecimal with Short, is
        // subtracted as doubles.
        return n0.doubleValue() - n1.doubleValue();
      } else
      if (e1 instanceof Date) {
        Date d1 = (Date)e1;
        if (n0 instanceof Long) {
          // Number minus Date uses the date's epoch milliseconds, giving a long for Long or
          // Integer and a double otherwise.
          return n0.longValue() - d1.getTime();
        }
        if (n0 instanceof Integer) {
          return n0.intValue() - d1.getTime();
        }
        return n0.doubleValue() - d1.getTime();
      }
    }
    if (e0 instanceof Date) {
      Date d0 = (Date)e0;
      if (e1 instanceof Date) {
        Date d1 = (Date)e1;
        // Two dates give their difference in milliseconds as a long, not as a Date.
        return d0.getTime() - d1.getTime();
      } else 
      if (e1 instanceof Number) {
        Number n1 = (Number)e1;
        if (n1 instanceof Long) {
          return d0.getTime() - n1.longValue();
        }
        if (n1 instanceof Integer) {
          return d0.getTime() - n1.intValue();
        }
        // Any other Number gives a double millisecond value.
        return d0.getTime() - n1.doubleValue();
      }
    }
    // Reached for strings and other types, and for a Number or Date paired with anything but a
    // Number or Date.
    return null;
  }

}
