/*
 * Maps the function name "variables.available" to building a VariablesAvailableFunction from a
 * parsed argument list.
 */
package archive;

import arc.function.NamedFunction;

import java.util.List;

final class VariablesAvailableFactory implements FunctionDescriptor {
	@Override
	public final Expression create(List arguments) throws NamedFunction.InvalidNumberOfArguments {
		return new VariablesAvailableFunction(arguments);
	}

	@Override
	public final String evaluate() {
		return "variables.available";
	}
}
