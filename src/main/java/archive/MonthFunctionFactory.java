/*
 * Describes the function named "month": evaluate returns that name, and create builds a
 * MonthFunction from the given arguments.
 */
package archive;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

final class MonthFunctionFactory implements FunctionDescriptor {
    @Override
    public final String evaluate() {
        return "month";
    }

    @Override
    public final Expression create(List arguments)
        throws InvalidNumberOfArguments {
        return new MonthFunction(arguments);
    }
}
