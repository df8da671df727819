/*
 * Maps the function name "words" to building a WordsFunction from a parsed argument list.
 */
package archive;

import arc.function.NamedFunction;

import java.util.List;

final class WordsFactory implements FunctionDescriptor {
	@Override
	public final Expression create(List arguments) throws NamedFunction.InvalidNumberOfArguments {
		return new WordsFunction(arguments);
	}

	@Override
	public final String evaluate() {
		return "words";
	}
}
