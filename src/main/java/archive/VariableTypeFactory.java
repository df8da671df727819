/*
 * Maps the function name "variable.type" to building a VariableTypeFunction from a parsed argument
 * list.
 */
package archive;

import arc.function.NamedFunction;

import java.util.List;

final class VariableTypeFactory implements FunctionDescriptor {
	@Override
	public final Expression create(List arguments) throws NamedFunction.InvalidNumberOfArguments {
		return new VariableTypeFunction(arguments);
	}

	@Override
	public final String evaluate() {
		return "variable.type";
	}
}
