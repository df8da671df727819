/*
 * Registers the function name "contains-any-words" and builds a ContainsAnyWordsFunction from the
 * parsed argument list when that name is called.
 */
package archive;

import arc.function.NamedFunction;

import java.util.List;

final class ContainsAnyWordsFactory implements FunctionDescriptor {
    @Override
    public String evaluate() {
        return "contains-any-words";
    }

    @Override
    public Expression create(List arguments) throws NamedFunction.InvalidNumberOfArguments {
        return new ContainsAnyWordsFunction(arguments);
    }
}
