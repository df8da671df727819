package archive;

import arc.function.NamedFunction;
import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

/**
 * This is a function used to return the current time.
 */
public final class NowFunction extends NamedFunction {
    /**
     * Shared descriptor naming this function "now".
     */
    public static final FunctionDescriptor factory = new NowFunctionFactory();

    public NowFunction(List args) throws InvalidNumberOfArguments {
        super(factory, args);
        checkArgumentCount(0, 0);
    }

    public NowFunction() {
        super(factory, null);
    }

    /**
     * Each evaluation reads the clock afresh, so repeated calls can differ.
     */
    @Override
    public final Object evaluate() {
        // just create a new FuzzyDateValue from now
        return new FuzzyDateValue(Time.currentDate());
    }
}
