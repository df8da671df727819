/*
 * Describes the day expression function by returning its name and building a DayFunction from the
 * argument list.
 */
package archive;

import arc.function.NamedFunction;

import java.util.List;

final class DayFunctionFactory implements FunctionDescriptor
{
		
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String evaluate() {
		return "day";
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Expression create(List arguments) throws NamedFunction.InvalidNumberOfArguments
	{
		return new DayFunction(arguments);
	}
}
