/*
 * Applies String.replaceAll, using the second argument as the regex pattern and the third as the
 * replacement. If the first argument is a Collection, each element is mapped into a new ArrayList
 * in iteration order. Any other value is converted with toString and replaced once.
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
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Function which performs a regular expression replacement on a given string,
 * or on each element of a given collection.
 */
public final class ReplaceFunction extends NamedFunction
{
    public ReplaceFunction(List args) throws NamedFunction.InvalidNumberOfArguments
    {
        super(factory, args);
        checkArgumentCount(3, 3);
    }

    public Object evaluate() throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid,
        FunctionErrorException, MissingElementContextException, 
        XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, ExSyntaxError, XPath.ExInvalid,
        ParseException, ParserConfigurationException, SAXException
    {
        Object o = evaluateArgument(0);
        // Arguments are evaluated in order and evaluation stops at the first null, so a null
        // subject skips evaluating the pattern and the replacement.
        if (o == null) return null;
        Object pattern = evaluateArgument(1);
        if (pattern == null) return null;
        Object replace = evaluateArgument(2);
        if (replace == null) return null;
        if (o instanceof Collection) {
            Collection c = (Collection)o;
            List result = new ArrayList(c.size());
            for (Object i : c) {
                // Example: elements ["a1", "b22"] with pattern "\d" and replacement "#" give
                // ["a#", "b##"].
                result.add(i.toString().replaceAll(pattern.toString(), replace.toString()));
            }
            return result;
        }
        else {
            // The replacement follows replaceAll rules, so $ and backslash in it are treated as
            // special characters.
            return o.toString().replaceAll(pattern.toString(), replace.toString());
        }
    }

    public static final FunctionDescriptor factory =
    new ReplaceFunctionFactory();
}
