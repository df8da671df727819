/*
 * Descriptor for the name "pow"; create wraps the argument list in a new PowFunction, which
 * requires exactly two arguments.
 */
package archive;

import arc.function.NamedFunction;

import java.util.List;

final class PowFunctionFactory implements FunctionDescriptor
{
    public Expression create(List args) throws NamedFunction.InvalidNumberOfArguments
    {
        return new PowFunction(args);
    }

    public String evaluate()
    {
        return "pow";
    }
}
