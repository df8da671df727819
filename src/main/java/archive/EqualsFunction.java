/*
 * Compares two argument values for equality and exposes the test as the static valuesEqual, which
 * EqualityChooseFunction also calls. valuesEqual treats two nulls as equal and a single null as
 * unequal. Otherwise it tries Util.compare, SnapshotTool.compareValues and
 * SnapshotTool.compareWithFallback in turn, moving on when one returns Integer.MIN_VALUE, and
 * reports equality when the first usable result is 0.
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

public final class EqualsFunction
        extends PairFunction {
    public static final FunctionDescriptor FACTORY = new EqualsFunctionFactory();

    public EqualsFunction(List args) throws NamedFunction.InvalidNumberOfArguments {
        super(FACTORY, args);
        checkArgumentCount(2, 2);
    }

    public EqualsFunction(Expression lhs, Expression rhs) {
        super(FACTORY, archive.Util.asList(new Expression[]{lhs, rhs}));
    }

    @Override
    protected final Expression combinePair(NamedFunction lhs, NamedFunction rhs) {
        // Returning null makes PairFunction.simplify keep the expression, so equals calls are
        // never combined.
        return null;
    }

    @Override
    public final Object evaluate() throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, FunctionErrorException, MissingElementContextException, XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, ExSyntaxError, XPath.ExInvalid, ParseException, ParserConfigurationException, SAXException {
        Object left = evaluateArgument(0);
        Object right = evaluateArgument(1);
        // The primitive result is autoboxed to Boolean.
        return valuesEqual(left, right);
    }

    public static boolean valuesEqual(Object left, Object right) {
        boolean result;

        if (left == null) {
            if (right == null) {
                result = true;
            } else {
                result = false;
            }
        } else if (right == null) {
            result = false;
        } else {
            int cmp = archive.Util.compare(left, right);
            // Integer.MIN_VALUE is treated as the signal that this comparator could not handle the
            // pair, so the next one is tried.
            if (cmp == Integer.MIN_VALUE) {
                cmp = SnapshotTool.compareValues(left, right);
                if (cmp == Integer.MIN_VALUE) {
                    cmp = SnapshotTool.compareWithFallback(left, right);
                    if (cmp == Integer.MIN_VALUE) {
                        // When no comparator handles the pair, the values count as unequal rather
                        // than raising an error.
                        return false;
                    }
                }
            }
            // Only 0 means equal; the sign of any other result is ignored.
            if (cmp == 0) {
                result = true;
            } else {
                result = false;
            }
        }

        return result;
    }
}
