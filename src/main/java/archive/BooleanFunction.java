/*
 * Converts its single argument's value to a boolean through CastFunction.toBoolean, so its rules
 * for true and false are the ones defined there.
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

public final class BooleanFunction
        extends NamedFunction {
    public static final FunctionDescriptor FACTORY = new BooleanFunctionFactory();

    public BooleanFunction(List args)
            throws NamedFunction.InvalidNumberOfArguments {
        super(FACTORY, args);
        // Exactly one argument is required.
        checkArgumentCount(1, 1);
    }

    @Override
    protected final Expression simplify() {
        // Returns itself unchanged, so simplification never rewrites or folds a boolean call into
        // another expression.
        getArgument(0);
        return this;
    }

    @Override
    public final Object evaluate()
            throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, FunctionErrorException, MissingElementContextException, XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, ExSyntaxError, XPath.ExInvalid, ParseException, ParserConfigurationException, SAXException {
        Object value = evaluateArgument(0);
        // The primitive result is autoboxed; e.g. 0 gives false, " Yes " gives true after
        // trimming, and null gives false.
        return CastFunction.toBoolean(value);
    }
}
