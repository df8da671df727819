/*
 * Returns its first argument's value, or the second argument's value when the first is missing or
 * empty. The second argument is evaluated only when that fallback is needed.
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

public final class DefaultFunction
        extends NamedFunction {
    public static final FunctionDescriptor FACTORY = new DefaultFunctionFactory();

    public DefaultFunction(List args) throws NamedFunction.InvalidNumberOfArguments {
        super(FACTORY, args);
        checkArgumentCount(2, 2);
    }

    @Override
    public final Object evaluate() throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, FunctionErrorException, MissingElementContextException, XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, ExSyntaxError, XPath.ExInvalid, ParseException, ParserConfigurationException, SAXException {
        Object value = evaluateArgument(0);
        // Emptiness is judged on the string form, so null or a value whose toString has length
        // zero triggers the fallback, while 0 or whitespace does not. The fallback is returned as
        // is, even if it is null too.
        if ((value == null) || (value.toString().length() == 0))
            value = evaluateArgument(1);
        return value;
    }
}
