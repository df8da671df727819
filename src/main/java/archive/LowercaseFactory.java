/*
 * Maps the function name "lowercase" to building a LowercaseFunction from a parsed argument list.
 */
package archive;

import arc.function.NamedFunction;

import java.util.List;

final class LowercaseFactory implements FunctionDescriptor {
	@Override
	public final Expression create(List arguments) throws NamedFunction.InvalidNumberOfArguments {
		return new LowercaseFunction(arguments);
	}

	@Override
	public final String evaluate() {
		return "lowercase";
	}
}
