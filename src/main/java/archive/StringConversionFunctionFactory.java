/*
 * Descriptor for the "string" function; create builds a StringConversionFunction, whose
 * constructor checks the argument count.
 */
package archive;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

final class StringConversionFunctionFactory implements FunctionDescriptor {

  @Override
  public final Expression create(List args)
      throws InvalidNumberOfArguments {

    return new StringConversionFunction(args);
  }

  @Override
  public final String evaluate() {

    return "string";
  }
}
