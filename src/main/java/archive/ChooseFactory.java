/*
 * Registers the function name "choose" and builds a ChooseFunction from the parsed argument list
 * when that name is called.
 */
package archive;

import arc.function.NamedFunction;

import java.util.List;

final class ChooseFactory implements FunctionDescriptor {
    @Override
    public String evaluate() {
        return "choose";
    }

    @Override
    public Expression create(List arguments) throws NamedFunction.InvalidNumberOfArguments {
        return new ChooseFunction(arguments);
    }
}
