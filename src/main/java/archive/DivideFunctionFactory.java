/*
 * Creates DivideFunction instances from argument lists and supplies the name string "divide"
 * through evaluate.
 */
package archive;

import arc.function.NamedFunction;

import java.util.List;

final class DivideFunctionFactory
        implements FunctionDescriptor {
    @Override
    public final Expression create(List args) throws NamedFunction.InvalidNumberOfArguments {
        return new DivideFunction(args);
    }

    @Override
    public final String evaluate() {
        return "divide";
    }

}
