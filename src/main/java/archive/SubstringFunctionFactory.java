/*
 * Descriptor named "substring"; create builds a SubstringFunction, which rejects fewer than two or
 * more than three arguments.
 */
package archive;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

final class SubstringFunctionFactory implements FunctionDescriptor {

  @Override
  public final Expression create(List args)
      throws InvalidNumberOfArguments {

    return new SubstringFunction(args);
  }

  @Override
  public final String evaluate() {

    return "substring";
  }
}
