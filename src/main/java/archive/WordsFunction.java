/*
 * Splits the text of the single argument into words with WordSplitter.splitWordList, returning a
 * list. A null argument yields null.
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

public final class WordsFunction extends NamedFunction {
	public static final FunctionDescriptor factory = new WordsFactory();


	public WordsFunction(List<Expression> arguments) throws InvalidNumberOfArguments {
		super(factory, arguments);
		checkArgumentCount(1, 1);
	}

	@Override
	public final Object evaluate() throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, FunctionErrorException, MissingElementContextException, XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, ExSyntaxError, XPath.ExInvalid, ParseException, ParserConfigurationException, SAXException {
		final Object arg;
		if ((arg = evaluateArgument(0)) == null)
			return null;
		else if (arg instanceof Collection) {
			// For a collection, each element's words are appended to one flat list in iteration
			// order. Two elements therefore yield a single list, not a list of two lists.
			final Collection<?> collection = (Collection)arg;
			final List<String> returnList = new ArrayList<String>(collection.size());
			for (Object item: collection)
				returnList.addAll(WordSplitter.splitWordList(item.toString()));
			return returnList;
		}
		else
			return WordSplitter.splitWordList(arg.toString());
	}
}
