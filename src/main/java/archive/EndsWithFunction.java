/*
 * Tests whether the string form of the first argument ends with the string form of the second,
 * returning false when either value is null.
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

public final class EndsWithFunction
        extends NamedFunction {
    public static final FunctionDescriptor FACTORY = new EndsWithFunctionFactory();

    public EndsWithFunction(List args)
            throws NamedFunction.InvalidNumberOfArguments {
        super(FACTORY, args);
        // Exactly two arguments: the value, then the suffix.
        checkArgumentCount(2, 2);
    }

    @Override
    public final Object evaluate()
            throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, FunctionErrorException, MissingElementContextException, XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, ExSyntaxError, XPath.ExInvalid, ParseException, ParserConfigurationException, SAXException {
        Object value = evaluateArgument(0);
        if (value == null) {
            return Boolean.FALSE;
        }
        // The suffix is evaluated only after the value is known to be non-null, so a null value
        // skips evaluating it.
        Object substr = evaluateArgument(1);
        if (substr == null) {
            return Boolean.FALSE;
        }
        // The match is case-sensitive on toString results; e.g. Integer 1234 with suffix "34"
        // gives true, and "ABC" with "bc" gives false.
        return value.toString().endsWith(substr.toString());
    }
}
