/*
 * Registers the "any" name and builds AnyFunction nodes from argument lists, which must hold
 * exactly two expressions.
 */
package archive;

import arc.function.NamedFunction;

import java.util.List;

final class AnyFunctionFactory implements FunctionDescriptor {

  @Override
  public final Expression create(List arguments) throws NamedFunction.InvalidNumberOfArguments {
    return new AnyFunction(arguments);
  }

  @Override
  public final String evaluate() {
    return "any";
  }

}
