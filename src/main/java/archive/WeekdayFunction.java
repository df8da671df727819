/*
 * Applies TextUtil.datePart with Calendar.SATURDAY to its single argument, or to each element when
 * the argument is a collection. It returns one result or a list of results.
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
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public final class WeekdayFunction extends NamedFunction {
	public static final FunctionDescriptor factory = new WeekdayFactory();


	public WeekdayFunction(List<Expression> arguments) throws InvalidNumberOfArguments {
		super(factory, arguments);
		checkArgumentCount(1, 1);
	}

	@Override
	public final Object evaluate() throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, FunctionErrorException, MissingElementContextException, XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, ExSyntaxError, XPath.ExInvalid, ParseException, ParserConfigurationException, SAXException {
		final Object arg;
		// Any non-collection value, null included, goes straight to datePart, so what null
		// produces is decided there.
		if ((arg = evaluateArgument(0)) instanceof Collection) {
			final Collection<?> collection = (Collection)arg;
			// Results are collected in iteration order into a list of Object, each stored exactly
			// as datePart returns it.
			final List<Object> returnList = new ArrayList<Object>(collection.size());
			for (Object item: collection)
				returnList.add(TextUtil.datePart(item, Calendar.SATURDAY));
			return returnList;
		}
		else
			return TextUtil.datePart(arg, Calendar.SATURDAY);
	}
}
