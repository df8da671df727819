/*
 * Expression function that takes exactly one argument and returns its day-of-month field, handing
 * both the conversion and the extraction to TextUtil.datePart.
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
import java.util.Calendar;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public final class DayFunction extends NamedFunction
{
	
	public DayFunction(List arguments) throws InvalidNumberOfArguments
	{
		super(factory, arguments);
		
		checkArgumentCount(1, 1);
	}
	
	public static final FunctionDescriptor factory = new DayFunctionFactory();
		

	@Override
	public Object evaluate() throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, FunctionErrorException, MissingElementContextException, XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, ExSyntaxError, XPath.ExInvalid, ParseException, ParserConfigurationException, SAXException
	{
		Object argument = evaluateArgument(0);
		
		// Calendar.DAY_OF_MONTH is the one-based day within the month, 1 to 31. How null or
		// non-date arguments come out is decided by TextUtil.datePart.
		return TextUtil.datePart(argument, Calendar.DAY_OF_MONTH);
	}

}
