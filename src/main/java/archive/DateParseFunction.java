/*
 * Converts its first argument to a Date. Null and Date values pass through unchanged, a lone
 * argument goes to DateType.parseDateLenient, and any further arguments are SimpleDateFormat
 * patterns tried in order after a fixed default pattern.
 */
package archive;

import arc.function.NamedFunction;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import lombok.SneakyThrows;

public final class DateParseFunction extends NamedFunction
{

	public DateParseFunction(List arguments) throws InvalidNumberOfArguments
	{
		super(factory, arguments);
		
		checkArgumentCount(1, Integer.MAX_VALUE);
	}
	
	public static final FunctionDescriptor factory = new DateParseFunctionFactory();
		
	@Override
	@SneakyThrows
	public Object evaluate()
	{
		Object argument = evaluateArgument(0);
		
		if (argument == null)
		{
			return null;
		}

		if (argument instanceof Date) {
			/* Already a date, just return it */
			return (Date)argument;
		}


		if (getArgumentCount() == 1)
		{
			/* try find the right format to use. */
			return DateType.parseDateLenient(argument.toString());

        }

		/* a sequence of date formats have been supplied, try each in turn... */
		List formats = new ArrayList();
		// The default pattern is always tried first. The loop below adds a supplied pattern only
		// if it is not already in the list, so a repeated pattern is tried once.
		formats.add("dd-MMM-yyyy HH:mm:ss");

		for (int i = 1; i < getArgumentCount(); i++)
		{
			if (!formats.contains(evaluateArgument(i).toString()))
			{
				formats.add(evaluateArgument(i).toString());
			}
		}

		for (Iterator it = formats.iterator(); it.hasNext();)
		{
			String pattern = (String) it.next();
			final SimpleDateFormat dateParser = new SimpleDateFormat(pattern);
			// Lenient mode lets out-of-range fields roll over instead of failing. Any parse
			// exception just moves on to the next pattern.
			dateParser.setLenient(true);
			try
			{
				Date result = dateParser.parse(argument.toString());
                if (result != null) {
                    return result;
                }
			}
			catch (Throwable t)
			{
				/* ignore error and try next pattern...*/
			}

		}

		// Reached only when every pattern failed. SneakyThrows lets this checked exception leave
		// evaluate undeclared.
		throw new Exception("Unable to parse date '" + argument.toString() + "'");
	}

}
