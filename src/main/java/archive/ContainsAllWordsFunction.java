/*
 * Tests whether a source value's text matches every word of a second argument: the second
 * argument's text is split into a word list by WordSplitter.splitWordList, and
 * WordSplitter.matchesAll gives the answer.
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

public final class ContainsAllWordsFunction extends NamedFunction {

    public static final FunctionDescriptor FACTORY = new ContainsAllWordsFactory();

    public ContainsAllWordsFunction(List arguments) throws InvalidNumberOfArguments {
        super(FACTORY, arguments);

        checkArgumentCount(2, 2);
    }

    @Override
    public Object evaluate() throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, FunctionErrorException, MissingElementContextException, XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, ExSyntaxError, XPath.ExInvalid, ParseException, ParserConfigurationException, SAXException {
        Object source = evaluateArgument(0);
        // A null source gives false without evaluating the word-list argument at all.
        if (source == null) return false;
        Object patternBuffer = evaluateArgument(1);
        if (patternBuffer == null) return false;
        // Both values are used through toString, so numbers and other objects are matched by their
        // text form.
        List pattern = WordSplitter.splitWordList(patternBuffer.toString());
        return WordSplitter.matchesAll(source.toString(), pattern);
    }
}
