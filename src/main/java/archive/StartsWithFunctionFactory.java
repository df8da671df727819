/*
 * Descriptor for the name "starts-with"; create builds a StartsWithFunction, which requires
 * exactly two arguments.
 */
package archive;

import arc.function.NamedFunction;

import java.util.List;

final class StartsWithFunctionFactory implements FunctionDescriptor
{
    public Expression create(List args) throws NamedFunction.InvalidNumberOfArguments
    {
        return new StartsWithFunction(args);
    }

    public String evaluate()
    {
        return "starts-with";
    }
}
