/*
 * Descriptor for the name "sqrt"; create builds a SqrtFunction, whose constructor requires exactly
 * one argument.
 */
package archive;

import arc.function.NamedFunction;

import java.util.List;

final class SqrtFunctionFactory implements FunctionDescriptor
{
    public Expression create(List args) throws NamedFunction.InvalidNumberOfArguments
    {
        return new SqrtFunction(args);
    }

    public String evaluate()
    {
        return "sqrt";
    }
}
