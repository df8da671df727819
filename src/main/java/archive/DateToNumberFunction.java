/*
 * Converts its one argument, when it is a Date, to milliseconds since the Unix epoch, returned as
 * a boxed Long. Null input and any other type give null.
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
import java.util.Date;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public final class DateToNumberFunction extends NamedFunction
{
	
	public DateToNumberFunction(List arguments) throws InvalidNumberOfArguments
	{
		super(factory, arguments);
		
		checkArgumentCount(1, 1);
	}
	
	public static final FunctionDescriptor factory = new DateToNumberFunctionFactory();
		

	@Override
	public Object evaluate() throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, FunctionErrorException, MissingElementContextException, XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, ExSyntaxError, XPath.ExInvalid, ParseException, ParserConfigurationException, SAXException
	{
		Object argument = evaluateArgument(0);
		
		if (argument == null)
		{
			return null;
		}
		
		// Only Date instances are converted. A string or number holding a date is not parsed here,
		// so it reaches the null return below.
		if (argument instanceof Date)
		{
			/* return time from epoch in milliseconds. */
			return ((Date)argument).getTime();
		}
		
		return null;
		
	}

}
