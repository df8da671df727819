package archive;

import arc.function.NamedFunction;

import java.util.List;

/**
 * Builds EqualityChooseFunction instances for the name "equalitychoose".
 */
final class EqualityChooseFunctionFactory
        implements FunctionDescriptor {
    @Override
    public final Expression create(List args) throws NamedFunction.InvalidNumberOfArguments {
        return new EqualityChooseFunction(args);
    }

    @Override
    public final String evaluate() {
        return "equalitychoose";
    }

}
