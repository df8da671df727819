/*
 * Maps the function name "variable.get" to building a VariableGetFunction from a parsed argument
 * list.
 */
package archive;

import arc.function.NamedFunction;

import java.util.List;

final class VariableGetFactory implements FunctionDescriptor {
	@Override
	public final Expression create(List arguments) throws NamedFunction.InvalidNumberOfArguments {
		return new VariableGetFunction(arguments);
	}

	@Override
	public final String evaluate() {
		return "variable.get";
	}
}
