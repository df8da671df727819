/*
 * Describes the function named "min": evaluate returns that name, and create builds a MinFunction
 * from the given arguments.
 */
package archive;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

final class MinFunctionFactory implements FunctionDescriptor {
    @Override
    public final String evaluate() {
        return "min";
    }

    @Override
    public final Expression create(List arguments)
        throws InvalidNumberOfArguments {
        return new MinFunction(arguments);
    }
}
