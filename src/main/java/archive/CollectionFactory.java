/*
 * Registers the function name "collection" and builds a CollectionFunction from the parsed
 * argument list when that name is called.
 */
package archive;

import arc.function.NamedFunction;

import java.util.List;

final class CollectionFactory implements FunctionDescriptor {
    @Override
    public String evaluate() {
        return "collection";
    }

    @Override
    public Expression create(List arguments) throws NamedFunction.InvalidNumberOfArguments {
        return new CollectionFunction(arguments);
    }
}
