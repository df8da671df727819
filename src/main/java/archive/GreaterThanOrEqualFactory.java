/*
 * Creates GreaterThanOrEqualFunction expressions from an argument list and reports the name "gte";
 * create lets the constructor's exactly-two argument check propagate as InvalidNumberOfArguments.
 */
package archive;

import arc.function.NamedFunction;

import java.util.List;

final class GreaterThanOrEqualFactory
        implements FunctionDescriptor {

    // ===========================================================
    // Methods
    // ===========================================================
    @Override
    public final Expression create(List arguments)
            throws NamedFunction.InvalidNumberOfArguments {
        return new GreaterThanOrEqualFunction(arguments);
    }

    @Override
    public final String evaluate() {
        return "gte";
    }
}
