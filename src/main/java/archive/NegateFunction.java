/*
 * Negates one evaluated numeric argument. BigDecimal, Double, Float, Long and Integer keep their
 * boxed type. Any other Number subclass comes back as a negated Double. A null or non-Number
 * argument raises AssertionError instead of yielding null.
 */
package archive;

import arc.dtype.HierarchicalId;
import arc.dtype.XmlDocType;
import arc.function.FunctionErrorException;
import arc.function.MissingElementContextException;
import arc.function.NamedFunction;
import arc.function.NamedFunction.InvalidNumberOfArguments;
import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * This is a function used to negate a number.<p>
 */
public final class NegateFunction extends NamedFunction {
    /**
     * Private and shared by both constructors.
     */
    private static FunctionDescriptor factory = new NegateFunctionFactory();

    public NegateFunction(List args) throws InvalidNumberOfArguments {
        super(factory, args);
        checkArgumentCount(1, 1);
    }

    /**
     * Builds a negation node directly from an expression, without the argument-count check.
     */
    public NegateFunction(Expression expr) {
        super(factory, Util.asList(
                new Expression[] { expr }));
    }

    @Override
    public final Object evaluate()
        throws HierarchicalId.ExNotHierarchicalId,
        XmlDocType.ExInvalid,
        FunctionErrorException, MissingElementContextException,
        XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError,
        ExSyntaxError, XPath.ExInvalid, ParseException,
        ParserConfigurationException, SAXException {
        Object arg = null;

        // get the argument
        if (!((arg = evaluateArgument(0)) instanceof Number)) {
            // Null also fails the instanceof test, so a missing value throws here.
            throw new AssertionError("Negate: not a number: " + arg);
        }

        if (arg instanceof BigDecimal) {
            return ((BigDecimal)arg).negate();
        } else if (arg instanceof Double) {
            return -((Double)arg).doubleValue();
        } else if (arg instanceof Float) {
            // The negated float autoboxes back to Float, so -(2.5f) stays a Float.
            return -((Float)arg).floatValue();
        } else if (arg instanceof Long) {
            // Uses two's complement negation, so Long.MIN_VALUE and Integer.MIN_VALUE negate to
            // themselves.
            return -((Long)arg).longValue();
        } else if (arg instanceof Integer) {
            return -((Integer)arg).intValue();
        }

        // Reached for types such as Short, Byte or BigInteger. The result is a Double, so
        // BigInteger digits beyond double precision are lost.
        return -((Number)arg).doubleValue();
    }
}
