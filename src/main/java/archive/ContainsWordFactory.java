/*
 * Registers the function name "contains-word" and builds a ContainsWordFunction from the parsed
 * argument list when that name is called.
 */
package archive;

import arc.function.NamedFunction;

import java.util.List;

final class ContainsWordFactory implements FunctionDescriptor {
    @Override
    public String evaluate() {
        return "contains-word";
    }
    @Override
    public Expression create(List arguments) throws NamedFunction.InvalidNumberOfArguments {
        return new ContainsWordFunction(arguments);
    }
}
