/*
 * Creates LessThanFunction expressions from an argument list and reports the name "lt"; create
 * lets the constructor's exactly-two argument check propagate as InvalidNumberOfArguments.
 */
package archive;

import arc.function.NamedFunction;

import java.util.List;

final class LessThanFactory
        implements FunctionDescriptor {

    // ===========================================================
    // Methods
    // ===========================================================
    @Override
    public final Expression create(List arguments)
            throws NamedFunction.InvalidNumberOfArguments {
        return new LessThanFunction(arguments);
    }

    @Override
    public final String evaluate() {
        return "lt";
    }
}
