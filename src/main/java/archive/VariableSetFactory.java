/*
 * Maps the function name "variable.set" to building a VariableSetFunction from a parsed argument
 * list.
 */
package archive;

import arc.function.NamedFunction;

import java.util.List;

final class VariableSetFactory implements FunctionDescriptor {
	@Override
	public final Expression create(List arguments) throws NamedFunction.InvalidNumberOfArguments {
		return new VariableSetFunction(arguments);
	}

	@Override
	public final String evaluate() {
		return "variable.set";
	}
}
