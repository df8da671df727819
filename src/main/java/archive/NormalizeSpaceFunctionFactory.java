/*
 * Describes the function named "normalize-space": evaluate returns that name, and create builds a
 * NormalizeSpaceFunction from the given arguments.
 */
package archive;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

final class NormalizeSpaceFunctionFactory implements FunctionDescriptor {
    @Override
    public final String evaluate() {
        return "normalize-space";
    }

    @Override
    public final Expression create(List arguments)
        throws InvalidNumberOfArguments {
        return new NormalizeSpaceFunction(arguments);
    }
}
