/*
 * Maps the function name "weekday" to building a WeekdayFunction from a parsed argument list.
 */
package archive;

import arc.function.NamedFunction;

import java.util.List;

final class WeekdayFactory implements FunctionDescriptor {
	@Override
	public final Expression create(List arguments) throws NamedFunction.InvalidNumberOfArguments {
		return new WeekdayFunction(arguments);
	}

	@Override
	public final String evaluate() {
		return "weekday";
	}
}
