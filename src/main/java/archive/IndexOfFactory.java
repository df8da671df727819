/*
 * Creates IndexOfFunction expressions from an argument list and reports the name "index-of";
 * create lets the constructor's exactly-two argument check propagate as InvalidNumberOfArguments.
 */
package archive;

import arc.function.NamedFunction;

import java.util.List;

final class IndexOfFactory
        implements FunctionDescriptor {

    // ===========================================================
    // Methods
    // ===========================================================
    @Override
    public final Expression create(List arguments)
            throws NamedFunction.InvalidNumberOfArguments {
        return new IndexOfFunction(arguments);
    }

    @Override
    public final String evaluate() {
        return "index-of";
    }
}
