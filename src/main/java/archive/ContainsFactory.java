/*
 * Registers the function name "contains" and builds a ContainsFunction from the parsed argument
 * list when that name is called.
 */
package archive;

import arc.function.NamedFunction;

import java.util.List;

final class ContainsFactory implements FunctionDescriptor {
    @Override
    public String evaluate() {
        return "contains";
    }

    @Override
    public Expression create(List arguments) throws NamedFunction.InvalidNumberOfArguments {
        return new ContainsFunction(arguments);
    }
}
