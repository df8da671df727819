/*
 * Describes the dateparse expression function by returning its name and building a
 * DateParseFunction from the argument list.
 */
package archive;

import arc.function.NamedFunction;

import java.util.List;

final class DateParseFunctionFactory implements FunctionDescriptor {


    @Override
    public String evaluate() {
        return "dateparse";
    }


	@Override
	public Expression create(List arguments) throws NamedFunction.InvalidNumberOfArguments
	{
		return new DateParseFunction(arguments);
	}
}
