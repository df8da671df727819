/*
 * Formats the string form of the first argument with java.util.Formatter, passing each further
 * evaluated argument in order, and returns null for a null format. Any failure, checked or not,
 * leaves evaluate through rethrow without being declared.
 */
package archive;

import arc.function.NamedFunction;

import java.util.Formatter;
import java.util.List;

/**
 * String format function that formats specified arguments based on a
 * formatting string.
 */
public final class StringFormatFunction extends NamedFunction {

  public static final FunctionDescriptor FACTORY = new StringFormatFunctionFactory();

  public StringFormatFunction(List<?> args) throws InvalidNumberOfArguments {

    super(FACTORY, args);
    // The format argument is required, and there is no practical upper limit on arguments.
    checkArgumentCount(1, Integer.MAX_VALUE);
  }

  @Override
  public final Object evaluate() {

    try {
      Object formatter;

      if ((formatter = evaluateArgument(0)) == null) {
        return null;
      }

      // Example: format "%s-%d" with arguments "a" and 3 gives args {"a", 3} and the result "a-3".
      Object[] args = new Object[getArgumentCount() - 1];
      {
        int index = 0;

        for (int i = 1; i < getArgumentCount(); ++i) {

          args[index++] = evaluateArgument(i);
        }
      }

      Formatter f = new Formatter();

      try {

        try {
          f.format(formatter.toString(), args);
        } catch (Throwable e) {

          // Format errors, such as a missing argument, surface as an Exception that keeps only the
          // original message.
          throw new Exception("string.format: failed to format: "
              + e.getMessage());
        }
        return f.toString();
      } finally {
        f.close();
      }
    } catch (Throwable t) {
      // Writing throw lets the compiler treat this path as ending, since rethrow itself always
      // throws.
      throw rethrow(t);
    }
  }

  // Rethrows any exception, checked or not, without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

}
