/*
 * Registers the function name "count" and builds a CountFunction from the parsed argument list
 * when that name is called.
 */
package archive;

import arc.function.NamedFunction;

import java.util.List;

final class CountFactory implements FunctionDescriptor {
    @Override
    public String evaluate() {
        return "count";
    }
    @Override
    public Expression create(List arguments) throws NamedFunction.InvalidNumberOfArguments {
        return new CountFunction(arguments);
    }
}
