/*
 * Maps the function name "lte" to building a LessThanOrEqual from a parsed argument list.
 */
package archive;

import arc.function.NamedFunction;

import java.util.List;

final class LessThanOrEqualFactory implements FunctionDescriptor {
	@Override
	public final Expression create(List arguments) throws NamedFunction.InvalidNumberOfArguments {
		return new LessThanOrEqual(arguments);
	}

	@Override
	public final String evaluate() {
		return "lte";
	}
}
