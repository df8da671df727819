/*
 * Pairs a function's registry name, returned by evaluate(), with a factory for its nodes.
 */
package archive;

import arc.function.NamedFunction;

import java.util.List;

public interface FunctionDescriptor {

  String evaluate();

  Expression create(List arguments) throws NamedFunction.InvalidNumberOfArguments;

}
