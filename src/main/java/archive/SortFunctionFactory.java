/*
 * Descriptor for the name "sort"; create builds a SortFunction, which accepts one or more
 * arguments and checks that count itself.
 */
package archive;

import arc.function.NamedFunction;

import java.util.List;

final class SortFunctionFactory implements FunctionDescriptor
{
    public Expression create(List args) throws NamedFunction.InvalidNumberOfArguments
    {
        return new SortFunction(args);
    }


    public String evaluate()
    {
        return "sort";
    }
}
