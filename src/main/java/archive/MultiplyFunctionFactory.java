/*
 * Describes the function named "multiply": evaluate returns that name, and create builds a
 * MultiplyFunction from the given arguments.
 */
package archive;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

final class MultiplyFunctionFactory implements FunctionDescriptor {
    @Override
    public final String evaluate() {
        return "multiply";
    }

    @Override
    public final Expression create(List arguments)
        throws InvalidNumberOfArguments {
        return new MultiplyFunction(arguments);
    }
}
