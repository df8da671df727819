/*
 * Creates IsDateFunction expressions under the name "isdate"; the constructor that create calls
 * accepts one or two arguments.
 */
package archive;

import arc.function.NamedFunction;

import java.util.List;

final class IsDateFactory
implements FunctionDescriptor {

// ===========================================================
// Methods
// ===========================================================
@Override
public final Expression create(List arguments)
throws NamedFunction.InvalidNumberOfArguments {
    return new IsDateFunction(arguments);
}

@Override
public final String evaluate() {
    return "isdate";
}
}
