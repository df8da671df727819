/*
 * Descriptor for the name "stringdistance"; create builds a StringDistanceFunction, which accepts
 * two or three arguments.
 */
package archive;

import arc.function.NamedFunction;

import java.util.List;

final class StringDistanceFunctionFactory implements FunctionDescriptor
{
    public Expression create(List args) throws NamedFunction.InvalidNumberOfArguments
    {
        return new StringDistanceFunction(args);
    }

    public String evaluate()
    {
        return "stringdistance";
    }
}
