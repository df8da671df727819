/*
 * Descriptor for the name "xattributes"; create builds an XAttributesFunction, which checks its
 * own count of one or two arguments.
 */
package archive;

import arc.function.NamedFunction;

import java.util.List;

final class XAttributesFunctionFactory implements FunctionDescriptor
{
    public Expression create(List args) throws NamedFunction.InvalidNumberOfArguments
    {
        return new XAttributesFunction(args);
    }

    public String evaluate()
    {
        return "xattributes";
    }
}
