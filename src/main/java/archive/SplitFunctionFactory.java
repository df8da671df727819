/*
 * Descriptor for the name "split"; create builds a SplitFunction, whose constructor requires
 * exactly two arguments.
 */
package archive;

import arc.function.NamedFunction;

import java.util.List;

final class SplitFunctionFactory implements FunctionDescriptor
{
    public Expression create(List args) throws NamedFunction.InvalidNumberOfArguments
    {
        return new SplitFunction(args);
    }

    public String evaluate()
    {
        return "split";
    }
}
