/*
 * Creates ErrorFunction instances from argument lists and supplies the name string "error" through
 * evaluate.
 */
package archive;

import arc.function.NamedFunction;

import java.util.List;

final class ErrorFunctionFactory
        implements FunctionDescriptor {
    @Override
    public final Expression create(List args)
            throws NamedFunction.InvalidNumberOfArguments {
        return new ErrorFunction(args);
    }

    @Override
    public final String evaluate() {
        return "error";
    }
}
