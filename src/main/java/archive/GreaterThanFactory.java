/*
 * Creates GreaterThanFunction expressions from an argument list and reports the name "gt"; create
 * lets the constructor's exactly-two argument check propagate as InvalidNumberOfArguments.
 */
package archive;

import arc.function.NamedFunction;

import java.util.List;

final class GreaterThanFactory
        implements FunctionDescriptor {

    // ===========================================================
    // Methods
    // ===========================================================
    @Override
    public final Expression create(List arguments)
            throws NamedFunction.InvalidNumberOfArguments {
        return new GreaterThanFunction(arguments);
    }

    @Override
    public final String evaluate() {
        return "gt";
    }
}
