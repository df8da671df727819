/*
 * Registers the "and" name and builds AndFunction nodes, which accept two or more argument
 * expressions.
 */
package archive;

import arc.function.NamedFunction;

import java.util.List;

final class AndFunctionFactory implements FunctionDescriptor {

  @Override
  public final Expression create(List arguments) throws NamedFunction.InvalidNumberOfArguments {
    return new AndFunction(arguments);
  }

  @Override
  public final String evaluate() {
    return "and";
  }

}
