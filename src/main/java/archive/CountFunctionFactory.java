package archive;

import arc.function.NamedFunction;

import java.util.List;

/**
 * Creates CountFunction2 instances for the expression name "xcount".
 */
final class CountFunctionFactory implements FunctionDescriptor
{
    public Expression create(List args) throws NamedFunction.InvalidNumberOfArguments
    {
        return new CountFunction2(args);
    }

    public String evaluate()
    {
        // Name used to call this function in an expression.
        return "xcount";
    }
}
