/*
 * Describes the dateformat expression function by returning its name and building a
 * DateFormatFunction from a parsed argument list.
 */
package archive;

import arc.function.NamedFunction;

import java.util.List;

final class DateFormatFunctionFactory implements FunctionDescriptor {


    @Override
    public String evaluate() {
        return "dateformat";
    }


    @Override
    public Expression create(List arguments) throws NamedFunction.InvalidNumberOfArguments {
        return new DateFormatFunction(arguments);
    }
}
