/*
 * Registers the function name "dateexpression" and builds a DateExpressionFunction from the parsed
 * argument list when that name is called.
 */
package archive;

import arc.function.NamedFunction;

import java.util.List;

final class DateExpressionFactory implements FunctionDescriptor {

    @Override
    public String evaluate() {
        return "dateexpression";
    }

    @Override
    public Expression create(List arguments) throws NamedFunction.InvalidNumberOfArguments {
        return new DateExpressionFunction(arguments);
    }


}
