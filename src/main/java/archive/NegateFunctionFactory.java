/*
 * Describes the function named "negate": evaluate returns that name, and create builds a
 * NegateFunction from the given arguments.
 */
package archive;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

final class NegateFunctionFactory implements FunctionDescriptor {
    @Override
    public final String evaluate() {
        return "negate";
    }

    @Override
    public final Expression create(List arguments)
        throws InvalidNumberOfArguments {
        return new NegateFunction(arguments);
    }
}
