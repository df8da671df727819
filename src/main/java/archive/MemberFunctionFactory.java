/*
 * Describes the function named "member": evaluate returns that name, and create builds a
 * MemberFunction, whose constructor checks the argument count.
 */
package archive;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

final class MemberFunctionFactory implements FunctionDescriptor {
    @Override
    public final String evaluate() {
        return "member";
    }

    @Override
    public final Expression create(List arguments)
        throws InvalidNumberOfArguments {
        return new MemberFunction(arguments);
    }
}
