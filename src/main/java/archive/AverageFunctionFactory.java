/*
 * Creates AverageFunction instances from argument lists and supplies the name string "average"
 * through evaluate.
 */
package archive;

import arc.function.NamedFunction;

import java.util.List;

final class AverageFunctionFactory
        implements FunctionDescriptor {
    @Override
    public final Expression create(List args)
            throws NamedFunction.InvalidNumberOfArguments {
        return new AverageFunction(args);
    }

    @Override
    public final String evaluate() {
        return "average";
    }
}
