/*
 * Describes the function named "notequals": evaluate returns that name, and create builds a
 * NotEqualsFunction from the given arguments.
 */
package archive;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

final class NotEqualsFunctionFactory implements FunctionDescriptor {
    @Override
    public final String evaluate() {
        return "notequals";
    }

    @Override
    public final Expression create(List arguments)
        throws InvalidNumberOfArguments {
        return new NotEqualsFunction(arguments);
    }
}
