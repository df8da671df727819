/*
 * Multiplies two evaluated numeric arguments and chooses the result type from the pair of operand
 * types. Two Integers give an int when the product fits, otherwise a long. A Long combined with a
 * Long or Integer gives a long. A BigDecimal paired with a Double, Float, Long, Integer or
 * BigDecimal gives a BigDecimal. Every other pair gives a double. A null operand yields 0, and a
 * non-Number operand throws AssertionError.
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
 * This is a function used to multiply two numerics.
 */
public final class MultiplyFunction extends NamedFunction {
    public static final FunctionDescriptor factory =
        new MultiplyFunctionFactory();

    /**
     * Exactly two arguments are accepted.
     */
    public MultiplyFunction(List args) throws InvalidNumberOfArguments {
        super(factory, args);
        checkArgumentCount(2, 2);
    }

    /**
     * Builds the product node directly from two expressions, without the count check the list
     * constructor makes.
     */
    public MultiplyFunction(Expression lhs, Expression rhs) {
        super(factory, Util.asList(
                new Expression[] { lhs, rhs }));
    }

    @Override
    public final Object evaluate()
        throws HierarchicalId.ExNotHierarchicalId,
        XmlDocType.ExInvalid,
        FunctionErrorException, MissingElementContextException,
        XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError,
        ExSyntaxError, XPath.ExInvalid, ParseException,
        ParserConfigurationException, SAXException {
        // get the LHS
        Object lhs = evaluateArgument(0);

        // get the RHS
        Object rhs = evaluateArgument(1);

        // Both arguments have already been evaluated. Null on either side returns Integer 0, not
        // null, so a missing value reads as a zero product.
        if (lhs == null) {
            return 0;
        }

        if (rhs == null) {
            return 0;
        }

        // Each branch below returns early for a matched pair of types. Unmatched pairs, such as
        // Long times Double or Double times Double, drop to the double product at the end.
        if (lhs instanceof Number) {
            Number lhsNum = (Number)lhs;

            if (rhs instanceof Number) {
                Number rhsNum = (Number)rhs;

                // take a good guess and try returning longs
                if (lhsNum instanceof Long) {
                    // Uses Java long arithmetic, so a product beyond the long range wraps around
                    // instead of widening.
                    if (rhsNum instanceof Long) {
                        return lhsNum.longValue() * rhsNum.longValue();
                    } else if (rhsNum instanceof Integer) {
                        return lhsNum.longValue() * rhsNum.intValue();
                    }
                }

                if (lhsNum instanceof Integer) {
                    if (rhsNum instanceof Integer) {
                        // Integer times Integer stays an int when it fits, otherwise a long.
                        long product = lhsNum.longValue() * rhsNum.longValue();
                        // The int cast round-trips only when the product fits. 6 * 7 = 42 comes
                        // back as Integer 42, while 50000 * 50000 = 2500000000 does not fit and is
                        // returned as a Long.
                        if (product == (int)product) {
                            return (int)product;
                        }
                        return product;
                    } else if (rhsNum instanceof Long) {
                        return lhsNum.longValue() * rhsNum.longValue();
                    }
                }

                // With a BigDecimal on the left, the right side is converted with
                // BigDecimal.valueOf. Another Number type such as Short matches none of these
                // cases and falls to the double product.
                if (lhsNum instanceof BigDecimal) {
                    if (rhsNum instanceof BigDecimal) {
                        return ((BigDecimal)lhsNum).multiply((BigDecimal)rhsNum);
                    } else if (rhsNum instanceof Double) {
                        // BigDecimal.valueOf(double) goes through the double's canonical string,
                        // so 0.1 is taken as exactly 0.1.
                        return ((BigDecimal)lhsNum).multiply(BigDecimal.valueOf(
                                ((Double)rhsNum).doubleValue()));
                    } else if (rhsNum instanceof Float) {
                        // The float is widened to double first, so 0.1f enters as
                        // 0.10000000149011612.
                        return ((BigDecimal)lhsNum).multiply(BigDecimal.valueOf(
                                ((Float)rhsNum).floatValue()));
                    } else if (rhsNum instanceof Long) {
                        return ((BigDecimal)lhsNum).multiply(BigDecimal.valueOf(
                                ((Long)rhsNum).longValue()));
                    } else if (rhsNum instanceof Integer) {
                        return ((BigDecimal)lhsNum).multiply(BigDecimal.valueOf(
                                ((Integer)rhsNum).intValue()));
                    }
                } else {
                    // Mirrors the block above with the BigDecimal on the right, so swapping the
                    // operands still gives a BigDecimal.
                    if (rhsNum instanceof BigDecimal) {
                        if (lhsNum instanceof Double) {
                            return ((BigDecimal)rhsNum).multiply(BigDecimal.valueOf(
                                    ((Double)lhsNum).doubleValue()));
                        } else if (lhsNum instanceof Float) {
                            return ((BigDecimal)rhsNum).multiply(BigDecimal.valueOf(
                                    ((Float)lhsNum).floatValue()));
                        } else if (lhsNum instanceof Long) {
                            return ((BigDecimal)rhsNum).multiply(BigDecimal.valueOf(
                                    ((Long)lhsNum).longValue()));
                        } else if (lhsNum instanceof Integer) {
                            return ((BigDecimal)rhsNum).multiply(BigDecimal.valueOf(
                                    ((Integer)lhsNum).intValue()));
                        }
                    }
                }

                // nothing else worked, so just return a double
                return lhsNum.doubleValue() * rhsNum.doubleValue();
            } else {
                // A non-Number right side, such as a numeric String, is not parsed. This is only
                // reached after the left side passed its Number test.
                throw new AssertionError("Multiply: not a number: " + rhs);
            }
        } else {
            // The left side is tested first, so when both sides are non-numeric the message names
            // the left value.
            throw new AssertionError("Multiply: not a number: " + lhs);
        }
    }
}
