/*
 * Descriptor named "string.format"; create builds a StringFormatFunction, whose constructor
 * rejects an empty argument list.
 */
package archive;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

final class StringFormatFunctionFactory implements FunctionDescriptor {

  @Override
  public final Expression create(List args)
      throws InvalidNumberOfArguments {

    return new StringFormatFunction(args);
  }

  @Override
  public final String evaluate() {

    return "string.format";
  }
}
