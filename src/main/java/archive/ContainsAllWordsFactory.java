/*
 * Registers the function name "contains-all-words" and builds a ContainsAllWordsFunction from the
 * parsed argument list when that name is called.
 */
package archive;

import arc.function.NamedFunction;

import java.util.List;

final class ContainsAllWordsFactory implements FunctionDescriptor {
    @Override
    public String evaluate() {
        return "contains-all-words";
    }

    @Override
    public Expression create(List arguments) throws NamedFunction.InvalidNumberOfArguments {
        return new ContainsAllWordsFunction(arguments);
    }
}
