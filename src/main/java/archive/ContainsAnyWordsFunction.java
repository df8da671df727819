/*
 * Tests whether a source value's text contains any word of a second argument, splitting the second
 * argument's text with WordSplitter.splitWordList and checking with WordSplitter.containsAny; it
 * also formats itself for display.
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

public final class ContainsAnyWordsFunction extends NamedFunction {

    public static final FunctionDescriptor FACTORY = new ContainsAnyWordsFactory();

    public ContainsAnyWordsFunction(List arguments) throws InvalidNumberOfArguments {
        super(FACTORY, arguments);

        checkArgumentCount(2, 2);
    }

    @Override
    public Object evaluate() throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, FunctionErrorException, MissingElementContextException, XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, ExSyntaxError, XPath.ExInvalid, ParseException, ParserConfigurationException, SAXException {
        Object source = evaluateArgument(0);
        // A null source yields false and leaves the word-list argument unevaluated; a null word
        // list also yields false.
        if (source == null) return false;
        Object patternBuffer = evaluateArgument(1);
        if (patternBuffer == null) return false;
        // Matching uses the string forms of both values.
        List pattern = WordSplitter.splitWordList(patternBuffer.toString());
        return WordSplitter.containsAny(source.toString(), pattern);
    }

    @Override
    public String toString() {
        // The constructor checks for exactly two arguments, so instances created through it take
        // the inherited formatting in the else branch.
        if (getArgumentCount() == 0) {
            return getName() + "(" + ((Object) null).toString() + "," + ((Object) null).toString() + ")";
        } else {
            return super.toString();
        }
    }

}
