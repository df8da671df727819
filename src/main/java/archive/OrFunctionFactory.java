/*
 * Descriptor for the name "or"; create builds an OrFunction, which checks the argument count
 * itself.
 */
package archive;

import arc.function.NamedFunction;

import java.util.List;

final class OrFunctionFactory implements FunctionDescriptor
{
    public Expression create(List args) throws NamedFunction.InvalidNumberOfArguments
    {
        return new OrFunction(args);
    }

    public String evaluate()
    {
        return "or";
    }
}
