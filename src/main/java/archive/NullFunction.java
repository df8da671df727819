/*
 * A function that takes no arguments and always evaluates to null. It also offers a shared,
 * ready-built instance.
 */
package archive;

import arc.function.NamedFunction;
import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

public final class NullFunction extends NamedFunction {
    /**
     * Declared before instance, so instance is built with it.
     */
    public static final FunctionDescriptor factory = new NullFunctionFactory();
    /**
     * Built with the no-argument constructor. It holds no per-call state, since evaluate simply
     * returns null.
     */
    public static final NullFunction instance = new NullFunction();

    public NullFunction(List args) throws InvalidNumberOfArguments {
        super(factory, args);
        checkArgumentCount(0, 0);
    }

    /**
     * Skips the count check because no argument list is given.
     */
    public NullFunction() {
        super(factory, null);

        return;
    }

    @Override
    public final Object evaluate() {
        return null;
    }
}
