/*
 * Creates EscapeUriFunction instances from argument lists and supplies the hyphenated name string
 * "escape-uri" through evaluate.
 */
package archive;

import arc.function.NamedFunction;

import java.util.List;

final class EscapeUriFunctionFactory
        implements FunctionDescriptor {
    @Override
    public final Expression create(List args)
            throws NamedFunction.InvalidNumberOfArguments {
        return new EscapeUriFunction(args);
    }

    @Override
    public final String evaluate() {
        return "escape-uri";
    }
}
