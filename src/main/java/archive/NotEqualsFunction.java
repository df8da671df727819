/*
 * Returns the Boolean inverse of EqualsFunction.valuesEqual applied to its two evaluated
 * arguments. Its notion of inequality, for nulls and mixed types too, is therefore whatever
 * valuesEqual decides. As a PairFunction subclass it must supply combinePair, which here always
 * returns null.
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

import java.text.ParseException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * This is a function used to check whether its two arguments are not
 * equal to one another.<p>
 */
public final class NotEqualsFunction extends PairFunction {
    public static final FunctionDescriptor factory =
        new NotEqualsFunctionFactory();

    public NotEqualsFunction(List args) throws InvalidNumberOfArguments {
        super(factory, args);
        // Exactly two arguments are accepted.
        checkArgumentCount(2, 2);
    }

    /**
     * Builds the comparison node directly from two expressions, without the count check.
     */
    public NotEqualsFunction(Expression lhs, Expression rhs) {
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
        // get the two arguments
        Object lhs = evaluateArgument(0);
        Object rhs = evaluateArgument(1);

        // Both sides are evaluated before comparing, and nulls go straight to valuesEqual with no
        // special case here.
        return !EqualsFunction.valuesEqual(lhs, rhs);
    }

    @Override
    protected final Expression combinePair(NamedFunction fn1,
        NamedFunction fn2) {
        // Returns null for every pair of functions, giving no combined form of them.
        return null;
    }
}
