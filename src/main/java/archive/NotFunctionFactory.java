/*
 * Describes the function named "not": evaluate returns that name, and create builds a NotFunction
 * from the given arguments.
 */
package archive;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

final class NotFunctionFactory implements FunctionDescriptor {
    @Override
    public final String evaluate() {
        return "not";
    }

    @Override
    public final Expression create(List arguments)
        throws InvalidNumberOfArguments {
        return new NotFunction(arguments);
    }
}
