/*
 * Stops evaluation on purpose: evaluating it throws FunctionErrorException, and its message is the
 * string form of the single argument.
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

public final class ErrorFunction
        extends NamedFunction {
    public static final FunctionDescriptor FACTORY = new ErrorFunctionFactory();

    public ErrorFunction(List args)
            throws NamedFunction.InvalidNumberOfArguments {
        super(FACTORY, args);
        checkArgumentCount(1, 1);
    }

    @Override
    public final Object evaluate()
            throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, FunctionErrorException, MissingElementContextException, XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, ExSyntaxError, XPath.ExInvalid, ParseException, ParserConfigurationException, SAXException {
        // It never returns normally. The argument is evaluated first, so an exception from that
        // evaluation surfaces instead; e.g. an argument that evaluates to the text bad input gives
        // an exception with message bad input.
        throw new FunctionErrorException(evaluateArgument(0).toString());
    }
}
