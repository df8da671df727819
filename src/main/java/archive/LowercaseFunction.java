/*
 * Lowercases the text of its single argument, or the text of each element when the argument is a
 * collection. It returns a string or a new list of strings, and a null argument yields null.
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

public final class LowercaseFunction extends NamedFunction {
	public static final FunctionDescriptor factory = new LowercaseFactory();


	public LowercaseFunction(List<Expression> arguments) throws InvalidNumberOfArguments {
		super(factory, arguments);
		checkArgumentCount(1, 1);
	}

	@Override
	public final Object evaluate() throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, FunctionErrorException, MissingElementContextException, XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, ExSyntaxError, XPath.ExInvalid, ParseException, ParserConfigurationException, SAXException {
		final Object arg;
		// Null passes through as null rather than being turned into text.
		if ((arg = evaluateArgument(0)) == null)
			return null;
		else if (arg instanceof Collection) {
			// Elements are converted in the collection's iteration order into a new list, so
			// ["AbC", 12] becomes ["abc", "12"]. The input collection is not modified here.
			final Collection<?> collection = (Collection)arg;
			final List<String> returnList = new ArrayList<String>(collection.size());
			// String.toLowerCase() without arguments uses the JVM's default locale, so results can
			// differ between locales.
			for (Object item: collection)
				returnList.add(item.toString().toLowerCase());
			return returnList;
		}
		else
			return arg.toString().toLowerCase();
	}
}
