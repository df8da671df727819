package archive;

import arc.function.NamedFunction;

import java.util.List;

/**
 * Creates XCountFunction instances for the expression name "xcount".
 */
final class CountFunctionFactory implements FunctionDescriptor
{
    public Expression create(List args) throws NamedFunction.InvalidNumberOfArguments
    {
        return new XCountFunction(args);
    }

    public String evaluate()
    {
        // Name used to call this function in an expression.
        return "xcount";
    }
}
