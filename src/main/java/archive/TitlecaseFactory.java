/*
 * Maps the function name "titlecase" to building a TitlecaseFunction from a parsed argument list.
 */
package archive;

import arc.function.NamedFunction;

import java.util.List;

final class TitlecaseFactory implements FunctionDescriptor {
	@Override
	public final Expression create(List arguments) throws NamedFunction.InvalidNumberOfArguments {
		return new TitlecaseFunction(arguments);
	}

	@Override
	public final String evaluate() {
		return "titlecase";
	}
}
