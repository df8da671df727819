/*
 * Creates IdentityFunction expressions under the name "identity"; the list constructor that create
 * calls rejects any argument list whose size is not exactly one.
 */
package archive;

import arc.function.NamedFunction;

import java.util.List;

final class IdentityFactory
        implements FunctionDescriptor {

    // ===========================================================
    // Methods
    // ===========================================================
    @Override
    public final Expression create(List arguments)
            throws NamedFunction.InvalidNumberOfArguments {
        return new IdentityFunction(arguments);
    }

    @Override
    public final String evaluate() {
        return "identity";
    }

}
