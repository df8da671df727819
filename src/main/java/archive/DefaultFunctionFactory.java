/*
 * Creates DefaultFunction instances from argument lists and supplies the name string "default"
 * through evaluate.
 */
package archive;

import arc.function.NamedFunction;

import java.util.List;

final class DefaultFunctionFactory
        implements FunctionDescriptor {
    @Override
    public final Expression create(List args)
            throws NamedFunction.InvalidNumberOfArguments {
        return new DefaultFunction(args);
    }

    @Override
    public final String evaluate() {
        return "default";
    }
}
