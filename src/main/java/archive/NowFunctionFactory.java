/*
 * Describes the function named "now": evaluate returns that name, and create builds a NowFunction
 * from the given arguments.
 */
package archive;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

final class NowFunctionFactory implements FunctionDescriptor {
    @Override
    public final String evaluate() {
        return "now";
    }

    @Override
    public final Expression create(List arguments)
        throws InvalidNumberOfArguments {
        return new NowFunction(arguments);
    }
}
