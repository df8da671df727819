/*
 * Counts the values in its single argument: null counts as none, a collection counts as its size,
 * and any other value counts as one.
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
import java.util.Collection;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public final class CountFunction extends NamedFunction {

    public static final FunctionDescriptor FACTORY = new CountFactory();

    public CountFunction(List arguments) throws InvalidNumberOfArguments {
        super(FACTORY, arguments);

        checkArgumentCount(1, 1);
    }

    @Override
    public Object evaluate() throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, FunctionErrorException, MissingElementContextException, XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, ExSyntaxError, XPath.ExInvalid, ParseException, ParserConfigurationException, SAXException {
        Object value = evaluateArgument(0);
        // Examples: a three-element list gives 3, an empty list gives 0, and the string "abc"
        // gives 1, not 3, because strings are not collections.
        if (value == null) return 0;
        else if (value instanceof Collection) return ((Collection) value).size();
        else return 1;
    }
}
