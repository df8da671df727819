/*
 * Descriptor named "subtract"; create builds a SubtractFunction from a list that must hold exactly
 * two arguments.
 */
package archive;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

final class SubtractFunctionFactory implements FunctionDescriptor {

  @Override
  public final Expression create(List args)
      throws InvalidNumberOfArguments {

    return new SubtractFunction(args);
  }

  @Override
  public final String evaluate() {

    return "subtract";
  }
}
