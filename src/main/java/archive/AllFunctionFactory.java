/*
 * Registers the "all" name and builds AllFunction nodes from argument lists, which must hold
 * exactly two expressions.
 */
package archive;

import arc.function.NamedFunction;

import java.util.List;

final class AllFunctionFactory implements FunctionDescriptor {

  @Override
  public final Expression create(List arguments) throws NamedFunction.InvalidNumberOfArguments {
    return new AllFunction(arguments);
  }

  @Override
  public final String evaluate() {
    return "all";
  }

}
