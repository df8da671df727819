/*
 * Descriptor registered under the name "numbertodate", whose create builds a LongValueFunction
 * from the given argument list.
 */
package archive;

import arc.function.NamedFunction;

import java.util.List;

final class NumberToDateFunctionFactory implements FunctionDescriptor
{
    public Expression create(List args) throws NamedFunction.InvalidNumberOfArguments
    {
        return new LongValueFunction(args);
    }

    public String evaluate()
    {
        return "numbertodate";
    }
}
