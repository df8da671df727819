/*
 * Runs a containment test whose meaning depends on the runtime type of the first argument:
 * membership in a collection, substring search in a string, or acceptance by a Filter of a
 * ToStringMatcher. Unlike the word functions, both arguments are evaluated before either is
 * checked for null.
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

public final class ContainsFunction extends NamedFunction {

    public static final FunctionDescriptor FACTORY = new ContainsFactory();

    public ContainsFunction(List arguments) throws InvalidNumberOfArguments {
        super(FACTORY, arguments);

        checkArgumentCount(2, 2);
    }

    @Override
    public Object evaluate() throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, FunctionErrorException, MissingElementContextException, XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, ExSyntaxError, XPath.ExInvalid, ParseException, ParserConfigurationException, SAXException {
        Object regionValue = evaluateArgument(0);
        Object patternValue = evaluateArgument(1);
        if (regionValue == null || patternValue == null) return false;
        if (regionValue instanceof Collection) {
            // Membership relies on the collection's own contains, normally equals, so a list
            // holding Integer 1 does not contain the String "1".
            return ((Collection) regionValue).contains(patternValue);
        } else if (regionValue instanceof String) {
            // This is a plain substring test: "archive" contains "chi" is true.
            return regionValue.toString().contains(patternValue.toString());
        } else if (regionValue instanceof Filter) {
            Filter filter = (Filter) regionValue;
            return filter.accepts(
                new ToStringMatcher(patternValue == null ? null : patternValue.toString())
            );
        } else {
            // Any other region type, such as a number, gives false.
            return false;
        }
    }
}
