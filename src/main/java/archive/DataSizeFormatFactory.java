/*
 * Registers the function name "data.size.format" and builds a DataSizeFormatFunction from the
 * parsed argument list when that name is called.
 */
package archive;

import arc.function.NamedFunction;

import java.util.List;

final class DataSizeFormatFactory implements FunctionDescriptor {
    @Override
    public String evaluate() {
        return "data.size.format";
    }

    @Override
    public Expression create(List arguments) throws NamedFunction.InvalidNumberOfArguments {
        return new DataSizeFormatFunction(arguments);
    }
}
