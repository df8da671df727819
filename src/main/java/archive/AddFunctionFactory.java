/*
 * Registers the "add" name and builds AddFunction nodes from argument lists, passing on its
 * argument-count check.
 */
package archive;

import arc.function.NamedFunction;

import java.util.List;

final class AddFunctionFactory implements FunctionDescriptor {

  @Override
  public final Expression create(List arguments) throws NamedFunction.InvalidNumberOfArguments {
    return new AddFunction(arguments);
  }

  @Override
  public final String evaluate() {
    return "add";
  }

}
