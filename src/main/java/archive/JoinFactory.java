/*
 * Creates JoinFunction expressions from an argument list and reports the name "join"; create lets
 * the constructor's one-to-three argument check propagate as InvalidNumberOfArguments.
 */
package archive;

import arc.function.NamedFunction;

import java.util.List;

final class JoinFactory
        implements FunctionDescriptor {

    // ===========================================================
    // Methods
    // ===========================================================
    @Override
    public final Expression create(List arguments)
            throws NamedFunction.InvalidNumberOfArguments {
        return new JoinFunction(arguments);
    }

    @Override
    public final String evaluate() {
        return "join";
    }
}
