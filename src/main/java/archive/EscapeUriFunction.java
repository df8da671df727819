/*
 * Escapes the string form of its single argument with UrlCodec.escapeSpecial and passes a null
 * value through unchanged.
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

public final class EscapeUriFunction
        extends NamedFunction {
    public static final FunctionDescriptor FACTORY = new EscapeUriFunctionFactory();

    public EscapeUriFunction(List args)
            throws NamedFunction.InvalidNumberOfArguments {
        super(FACTORY, args);
        checkArgumentCount(1, 1);
    }

    @Override
    public final Object evaluate()
            throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, FunctionErrorException, MissingElementContextException, XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, ExSyntaxError, XPath.ExInvalid, ParseException, ParserConfigurationException, SAXException {
        Object stringValue = evaluateArgument(0);
        // A null argument returns null, so absence reaches the caller rather than being escaped.
        if (stringValue == null) {
            return null;
        }
        // Values that are not strings, such as numbers, are converted with toString before
        // escaping.
        return UrlCodec.escapeSpecial(stringValue.toString());
    }
}
