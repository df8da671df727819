/*
 * Maps the function name "variable.exists" to building a VariableExistsFunction from a parsed
 * argument list.
 */
package archive;

import arc.function.NamedFunction;

import java.util.List;

final class VariableExistsFactory implements FunctionDescriptor {
	@Override
	public final Expression create(List arguments) throws NamedFunction.InvalidNumberOfArguments {
		return new VariableExistsFunction(arguments);
	}

	@Override
	public final String evaluate() {
		return "variable.exists";
	}
}
