/*
 * Describes the function named "null": evaluate returns that name, and create builds a
 * NullFunction from the given arguments.
 */
package archive;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

final class NullFunctionFactory implements FunctionDescriptor {
    @Override
    public final String evaluate() {
        return "null";
    }

    @Override
    public final Expression create(List arguments)
        throws InvalidNumberOfArguments {
        return new NullFunction(arguments);
    }
}
