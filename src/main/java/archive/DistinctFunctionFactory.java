package archive;

import arc.function.NamedFunction;

import java.util.List;

/**
 * Builds DistinctFunction instances for the name "distinct".
 */
final class DistinctFunctionFactory
        implements FunctionDescriptor {
    @Override
    public final Expression create(List args)
            throws NamedFunction.InvalidNumberOfArguments {
        return new DistinctFunction(args);
    }

    @Override
    public final String evaluate() {
        return "distinct";
    }
}
