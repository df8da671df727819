/*
 * Describes the datetonumber expression function by returning its name and building a
 * DateToNumberFunction from the arguments.
 */
package archive;

import arc.function.NamedFunction;

import java.util.List;

final class DateToNumberFunctionFactory implements FunctionDescriptor
{
	
	@Override
	public String evaluate() {
		return "datetonumber";
	}


	@Override
	public Expression create(List arguments) throws NamedFunction.InvalidNumberOfArguments
	{
		return new DateToNumberFunction(arguments);
	}
}
