/*
 * Creates EndsWithFunction instances from argument lists and supplies the hyphenated name string
 * "ends-with" through evaluate.
 */
package archive;

import arc.function.NamedFunction;

import java.util.List;

final class EndsWithFunctionFactory
        implements FunctionDescriptor {
    @Override
    public final Expression create(List args)
            throws NamedFunction.InvalidNumberOfArguments {
        return new EndsWithFunction(args);
    }

    @Override
    public final String evaluate() {
        return "ends-with";
    }
}
