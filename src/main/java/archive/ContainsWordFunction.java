/*
 * Tests whether a source value's text contains a single word by passing the string forms of both
 * to WordSplitter.containsMatch.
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

public final class ContainsWordFunction extends NamedFunction {

    public static final FunctionDescriptor FACTORY = new ContainsWordFactory();

    public ContainsWordFunction(List arguments) throws InvalidNumberOfArguments {
        super(FACTORY, arguments);

        checkArgumentCount(2, 2);
    }

    @Override
    public Object evaluate() throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, FunctionErrorException, MissingElementContextException, XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, ExSyntaxError, XPath.ExInvalid, ParseException, ParserConfigurationException, SAXException {
        Object source = evaluateArgument(0);
        // If either argument is null the result is false, and the word is evaluated only after the
        // source proves non-null.
        if (source == null) return false;
        Object word = evaluateArgument(1);
        if (word == null) return false;
        // toString is applied to both values, so non-string inputs are matched by their text.
        return WordSplitter.containsMatch(source.toString(), word.toString());
    }
}
