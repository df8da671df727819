/*
 * Maps the function name "uppercase" to building an UppercaseFunction from a parsed argument list.
 */
package archive;

import arc.function.NamedFunction;

import java.util.List;

final class UppercaseFactory implements FunctionDescriptor {
	@Override
	public final Expression create(List arguments) throws NamedFunction.InvalidNumberOfArguments {
		return new UppercaseFunction(arguments);
	}

	@Override
	public final String evaluate() {
		return "uppercase";
	}
}
