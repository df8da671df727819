/*
 * Converts a single evaluated argument into a FuzzyDateValue built from its long value. Null
 * yields null, and so does any argument that is not a Number.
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
 * This is a function used to convert a number into a fuzzy date value.<p>
 */
public final class LongValueFunction extends NamedFunction {
    public static final FunctionDescriptor factory =
        new NumberToDateFunctionFactory();

    /**
     * Exactly one argument is accepted, so evaluate reads index 0 without its own bounds check.
     */
    public LongValueFunction(List args) throws InvalidNumberOfArguments {
        super(factory, args);
        checkArgumentCount(1, 1);
    }

    @Override
    public final Object evaluate()
        throws HierarchicalId.ExNotHierarchicalId,
        XmlDocType.ExInvalid,
        FunctionErrorException, MissingElementContextException,
        XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError,
        ExSyntaxError, XPath.ExInvalid, ParseException,
        ParserConfigurationException, SAXException {
        // get the single argument
        Object obj = evaluateArgument(0);

        if (obj == null) {
            return null;
        }

        if (obj instanceof Number) {
            // longValue drops any fraction, so 3.9 becomes 3 and -3.9 becomes -3 before reaching
            // FuzzyDateValue.
            Long val = ((Number)obj).longValue();
            return new FuzzyDateValue(val.longValue());
        }

        // Strings and other non-numeric values are not parsed; they end here as null.
        return null;
    }
}
