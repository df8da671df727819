/*
 * Creates EqualsFunction instances from argument lists and supplies the name string "equals"
 * through evaluate.
 */
package archive;

import arc.function.NamedFunction;

import java.util.List;

final class EqualsFunctionFactory
        implements FunctionDescriptor {
    @Override
    public final Expression create(List args) throws NamedFunction.InvalidNumberOfArguments {
        return new EqualsFunction(args);
    }

    @Override
    public final String evaluate() {
        return "equals";
    }
}
