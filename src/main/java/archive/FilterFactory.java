/*
 * Creates FilterFunction expressions from an argument list and reports the name "filter" for them;
 * create lets the constructor's two-to-three argument check propagate as InvalidNumberOfArguments.
 */
package archive;

import arc.function.NamedFunction;

import java.util.List;

final class FilterFactory
        implements FunctionDescriptor {

    // ===========================================================
    // Methods
    // ===========================================================
    @Override
    public final Expression create(List arguments)
            throws NamedFunction.InvalidNumberOfArguments {
        return new FilterFunction(arguments);
    }

    @Override
    public final String evaluate() {
        return "filter";
    }
}
