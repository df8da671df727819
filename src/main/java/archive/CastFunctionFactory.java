/*
 * Creates CastFunction instances from argument lists and supplies the name string "cast" through
 * evaluate.
 */
package archive;

import arc.function.NamedFunction;

import java.util.List;

final class CastFunctionFactory
        implements FunctionDescriptor {
    @Override
    public final Expression create(List args)
            throws NamedFunction.InvalidNumberOfArguments {
        return new CastFunction(args);
    }

    @Override
    public final String evaluate() {
        return "cast";
    }
}
