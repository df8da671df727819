/*
 * Inverts the truth value of one evaluated argument. CastFunction.toBoolean decides what counts as
 * true, and the result is always a Boolean.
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
 * This is a function used to NOT the truth value of an operand.
 */
public final class NotFunction extends NamedFunction {
    public static final FunctionDescriptor factory = new NotFunctionFactory();

    public NotFunction(List args) throws InvalidNumberOfArguments {
        super(factory, args);

        checkArgumentCount(1, 1);
    }

    /**
     * Builds a negation node directly from an existing expression, without the argument-count
     * check.
     */
    public NotFunction(Expression lhs) {
        super(factory, Util.asList(
                new Expression[] { lhs }));
    }

    @Override
    public final Object evaluate()
        throws HierarchicalId.ExNotHierarchicalId,
        XmlDocType.ExInvalid,
        FunctionErrorException, MissingElementContextException,
        XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError,
        ExSyntaxError, XPath.ExInvalid, ParseException,
        ParserConfigurationException, SAXException {
        // No null or type check is made here; toBoolean alone decides how any value, null
        // included, is read.
        Object obj = evaluateArgument(0);

        // get the boolean value of the operand
        if (CastFunction.toBoolean(obj)) {
            // A value toBoolean reads as true gives false.
            return false;
        }

        // Anything toBoolean reads as false gives true.
        return true;
    }
}
