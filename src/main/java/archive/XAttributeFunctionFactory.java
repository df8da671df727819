/*
 * Descriptor for the name "xattribute"; create builds an XAttributeFunction, which accepts one or
 * two arguments.
 */
package archive;

import arc.function.NamedFunction;

import java.util.List;

final class XAttributeFunctionFactory implements FunctionDescriptor
{
    public Expression create(List args) throws NamedFunction.InvalidNumberOfArguments
    {
        return new XAttributeFunction(args);
    }

    public String evaluate()
    {
        return "xattribute";
    }
}
