/*
 * Describes the function named "number": evaluate returns that name, and create builds a
 * NumberFunction from the given arguments.
 */
package archive;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

final class NumberFunctionFactory implements FunctionDescriptor {
    @Override
    public final String evaluate() {
        return "number";
    }

    @Override
    public final Expression create(List arguments)
        throws InvalidNumberOfArguments {
        return new NumberFunction(arguments);
    }
}
