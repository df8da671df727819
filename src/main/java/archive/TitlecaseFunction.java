/*
 * Converts the text of its single argument, or of each element of a collection argument, to title
 * case. A character is upper-cased at the start or after a space, apostrophe, hyphen or slash, and
 * every other character is lower-cased. A null argument yields null.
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

public final class TitlecaseFunction extends NamedFunction {
	public static final FunctionDescriptor factory = new TitlecaseFactory();


	public TitlecaseFunction(List<Expression> arguments) throws InvalidNumberOfArguments {
		super(factory, arguments);
		checkArgumentCount(1, 1);
	}

	@Override
	public final Object evaluate() throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, FunctionErrorException, MissingElementContextException, XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, ExSyntaxError, XPath.ExInvalid, ParseException, ParserConfigurationException, SAXException {
		final Object arg;
		if ((arg = evaluateArgument(0)) == null)
			return null;
		else if (arg instanceof Collection) {
			final Collection<?> collection = (Collection)arg;
			// Results keep the collection's iteration order in a new list of strings.
			final List<String> returnList = new ArrayList<String>(collection.size());
			for (Object item: collection)
				returnList.add(toTitleCase(item.toString()));
			return returnList;
		}
		else
			return toTitleCase(arg.toString());
	}

	private static String toTitleCase(String in) {
		final StringBuilder result = new StringBuilder();
		boolean isWordStart = true;
		for (char ch: in.toCharArray()) {
			final char outChar = isWordStart ? Character.toUpperCase(ch) : Character.toLowerCase(ch);
			result.append(outChar);
			// A space, apostrophe, hyphen or slash starts a new word
			isWordStart = " '-/".indexOf(outChar) >= 0;
		}
		return result.toString();
	}
}
