package archive;

import arc.function.NamedFunction;
import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

public final class NullFunction extends NamedFunction {
    /**
     * Shared instance usable wherever a null expression is needed.
     */
    public static final NullFunction instance = new NullFunction();
    /**
     * Declared after instance, so instance is built while factory is still null.
     */
    public static final FunctionDescriptor factory = new NullFunctionFactory();

    public NullFunction(List args) throws InvalidNumberOfArguments {
        super(factory, args);
        checkArgumentCount(0, 0);
    }

    public NullFunction() {
        super(factory, null);

        return;
    }

    /**
     * Always evaluates to null.
     */
    @Override
    public final Object evaluate() {
        return null;
    }
}
