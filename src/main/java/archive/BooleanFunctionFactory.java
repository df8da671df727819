/*
 * Creates BooleanFunction instances from argument lists and supplies the name string "boolean"
 * through evaluate.
 */
package archive;

import arc.function.NamedFunction;

import java.util.List;

final class BooleanFunctionFactory
        implements FunctionDescriptor {
    @Override
    public final Expression create(List args)
            throws NamedFunction.InvalidNumberOfArguments {
        return new BooleanFunction(args);
    }

    @Override
    public final String evaluate() {
        return "boolean";
    }
}
