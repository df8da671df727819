package archive;

import arc.dtype.HierarchicalId;
import arc.dtype.XmlDocType;
import arc.function.FunctionErrorException;
import arc.function.MissingElementContextException;
import arc.function.NamedFunction;
import arc.function.NamedFunction.InvalidNumberOfArguments;
import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * An expression function that returns the year of its argument, or of each
 * element when the argument is a collection.
 */
public final class YearFunction extends NamedFunction
{
	/** The factory used to create instances of this class. **/
	public static final FunctionDescriptor FACTORY = new YearFactory();

	/***************************************************************************
	 * Constructs a new instance.
	 * @param arguments The list of arguments supplied to this function.
	 * @throws NamedFunction.InvalidNumberOfArguments If the number of arguments
	 * is invalid for this function.
	 ***************************************************************************
	 */
	public YearFunction(List arguments) throws InvalidNumberOfArguments
	{
		super(FACTORY,arguments);
		// Exactly one argument is allowed, and it may be a single value or a collection.
		checkArgumentCount(1,1);
	}

	/***************************************************************************
	 * @see NamedFunction#evaluate
	 ***************************************************************************
	 */
	@Override
	public final Object evaluate()throws HierarchicalId.ExNotHierarchicalId,
		XmlDocType.ExInvalid,FunctionErrorException,
		MissingElementContextException,XmlDoc.ExInvalidPathSyntax,
		XmlDoc.ExParseError,ExSyntaxError,XPath.ExInvalid,ParseException,
		ParserConfigurationException,SAXException
	{
		final Object o = evaluateArgument(0);
		// A collection maps to a list of years in iteration order, with one entry per element, so
		// an empty collection gives an empty list.
		if (o instanceof Collection)
		{
			final Collection c = (Collection)o;
			// The list is presized to the collection, since exactly one year is added for each
			// element.
			final List l = new ArrayList(c.size());
			final Iterator it = c.iterator();
			while (it.hasNext())
			{
				final Object t = it.next();
				// Every element is converted with the same second argument as the single-value
				// case, so both paths give the same result for the same value.
				l.add(TextUtil.datePart(t,1));
			}
			return l;
		}
		else
		{
			return TextUtil.datePart(o,1);
		}
	}
}
