/*
 * Maps the function name "matches" to building a MatchesFunction from a parsed argument list.
 */
package archive;

import arc.function.NamedFunction;

import java.util.List;

final class MatchesFactory implements FunctionDescriptor {
	@Override
	public final Expression create(List arguments) throws NamedFunction.InvalidNumberOfArguments {
		return new MatchesFunction(arguments);
	}

	@Override
	public final String evaluate() {
		return "matches";
	}
}
