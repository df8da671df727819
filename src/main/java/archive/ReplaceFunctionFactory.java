/*
 * Descriptor for the name "replace"; create builds a ReplaceFunction, whose constructor enforces
 * exactly three arguments.
 */
package archive;

import arc.function.NamedFunction;

import java.util.List;

final class ReplaceFunctionFactory implements FunctionDescriptor
{
    public Expression create(List args) throws NamedFunction.InvalidNumberOfArguments
    {
        return new ReplaceFunction(args);
    }

    public String evaluate()
    {
        return "replace";
    }
}
