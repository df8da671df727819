/*
 * Creates IfFunction expressions from an argument list and reports the name "if"; create lets the
 * constructor's exactly-three argument check propagate as InvalidNumberOfArguments.
 */
package archive;

import arc.function.NamedFunction;

import java.util.List;

final class IfFactory
        implements FunctionDescriptor {

    // ===========================================================
    // Methods
    // ===========================================================
    @Override
    public final Expression create(List arguments)
            throws NamedFunction.InvalidNumberOfArguments {
        return new IfFunction(arguments);
    }

    @Override
    public final String evaluate() {
        return "if";
    }
}
