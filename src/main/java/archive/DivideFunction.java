/*
 * Divides the first argument by the second, choosing exact decimal or floating-point arithmetic by
 * operand type. When one side is a BigDecimal and the other is a BigDecimal, Double, Float, Long
 * or Integer, both become BigDecimal and are divided under a shared 128-digit HALF_DOWN context.
 * Every other numeric pairing falls back to double division. A null operand yields Integer 0, and
 * a non-number operand throws AssertionError.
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
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.ParseException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public final class DivideFunction
        extends NamedFunction {
    private static MathContext MATH_CONTEXT;
    public static final FunctionDescriptor FACTORY = new DivideFunctionFactory();

    static {
        // With 128 significant digits, non-terminating quotients such as 1/3 are rounded half-down
        // in the last digit instead of throwing ArithmeticException.
        MATH_CONTEXT = new MathContext(128, RoundingMode.HALF_DOWN);
    }

    public DivideFunction(List args) throws NamedFunction.InvalidNumberOfArguments {
        super(FACTORY, args);
        checkArgumentCount(2, 2);
    }

    /**
     * Builds the two-operand call directly from expressions; unlike the list constructor, it makes
     * no argument-count check.
     */
    public DivideFunction(Expression lhs, Expression rhs) {
        super(FACTORY, archive.Util.asList(new Expression[]{lhs, rhs}));
    }

    @Override
    public final Object evaluate() throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, FunctionErrorException, MissingElementContextException, XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, ExSyntaxError, XPath.ExInvalid, ParseException, ParserConfigurationException, SAXException {
        Object arg0 = evaluateArgument(0);
        Object arg1 = evaluateArgument(1);
        // Both arguments are evaluated before these checks. A null on either side returns Integer
        // 0, not a Double or BigDecimal.
        if (arg0 == null) {
            return Integer.valueOf(0);
        }
        if (arg1 == null) {
            return Integer.valueOf(0);
        }
        if (arg0 instanceof Number) {
            Number num0 = (Number) arg0;
            if (arg1 instanceof Number) {
                Number num1 = (Number) arg1;
                // A Double divisor goes through BigDecimal.valueOf, which uses its decimal string,
                // so 0.1 stays exactly 0.1. A zero BigDecimal divisor throws ArithmeticException,
                // unlike the double path.
                if (num0 instanceof BigDecimal) {
                    if (num1 instanceof BigDecimal) {
                        return ((BigDecimal) num0).divide((BigDecimal) num1, MATH_CONTEXT);
                    }
                    if (num1 instanceof Double) {
                        return ((BigDecimal) num0).divide(BigDecimal.valueOf(((Double) num1).doubleValue()), MATH_CONTEXT);
                    }
                    if (num1 instanceof Float) {
                        return ((BigDecimal) num0).divide(BigDecimal.valueOf(((Float) num1).floatValue()), MATH_CONTEXT);
                    }
                    if (num1 instanceof Long) {
                        return ((BigDecimal) num0).divide(BigDecimal.valueOf(((Long) num1).longValue()), MATH_CONTEXT);
                    }
                    if (num1 instanceof Integer) {
                        return ((BigDecimal) num0).divide(BigDecimal.valueOf(((Integer) num1).intValue()), MATH_CONTEXT);
                    }
                } else if (num1 instanceof BigDecimal) {
                    if (num0 instanceof Double) {
                        return BigDecimal.valueOf(((Double) num0).doubleValue()).divide((BigDecimal) num1, MATH_CONTEXT);
                    }
                    if (num0 instanceof Float) {
                        return BigDecimal.valueOf(((Float) num0).floatValue()).divide((BigDecimal) num1, MATH_CONTEXT);
                    }
                    if (num0 instanceof Long) {
                        return BigDecimal.valueOf(((Long) num0).longValue()).divide((BigDecimal) num1, MATH_CONTEXT);
                    }
                    if (num0 instanceof Integer) {
                        return BigDecimal.valueOf(((Integer) num0).intValue()).divide((BigDecimal) num1, MATH_CONTEXT);
                    }
                }
                // e.g. Integer 7 and Integer 2 give Double 3.5. Dividing by zero here gives
                // Infinity or NaN rather than an exception.
                return Double.valueOf(num0.doubleValue() / num1.doubleValue());
            }
            // arg1 is type-checked only after arg0 is known to be a number, and the message names
            // whichever operand failed.
            throw new AssertionError("Divide: not a number: " + arg1);
        }
        throw new AssertionError("Divide: not a number: " + arg0);
    }

}
