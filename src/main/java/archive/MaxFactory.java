/*
 * Registers the function name "max" and builds a MaxFunction from the parsed argument list when
 * that name is called.
 */
package archive;

import arc.function.NamedFunction;

import java.util.List;

final class MaxFactory implements FunctionDescriptor {
    @Override
    public String evaluate() {
        return "max";
    }

    @Override
    public Expression create(List arguments) throws NamedFunction.InvalidNumberOfArguments {
        return new MaxFunction(arguments);
    }
}
