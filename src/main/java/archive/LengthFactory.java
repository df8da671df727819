/*
 * Creates LengthFunction expressions from an argument list and reports the name "length"; create
 * lets the constructor's exactly-one argument check propagate as InvalidNumberOfArguments.
 */
package archive;

import arc.function.NamedFunction;

import java.util.List;

final class LengthFactory
        implements FunctionDescriptor {

    // ===========================================================
    // Methods
    // ===========================================================
    @Override
    public final Expression create(List arguments)
            throws NamedFunction.InvalidNumberOfArguments {
        return new LengthFunction(arguments);
    }

    @Override
    public final String evaluate() {
        return "length";
    }
}
