package arc.function;

import arc.dtype.HierarchicalId;
import arc.dtype.XmlDocType;
import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;
import archive.Expression;
import archive.FunctionDescriptor;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Base of the functions of the expression language: a function of the registry with its
 * unevaluated arguments.
 */
public abstract class NamedFunction implements Expression {

  /**
   * Thrown when a function is given fewer or more arguments than it takes.
   */
  public static class InvalidNumberOfArguments extends Throwable {

    /**
     * A max of Integer.MAX_VALUE means there is no upper bound. With min 1 and max MAX_VALUE the
     * message reads "takes 1 or more argument(s)"; with min 2 and max 3 it reads "takes 2..3".
     */
    public InvalidNumberOfArguments(String functionName, int count, int min, int max) {
      super("Function " + functionName + " takes "
          + (min == max ? String.valueOf(min)
              : max == Integer.MAX_VALUE ? min + " or more" : min + ".." + max)
          + " argument(s), " + count + " given");
    }
  }

  private FunctionDescriptor descriptor;

  /**
   * The argument expressions; null when there are none.
   */
  private List arguments;

  protected NamedFunction(FunctionDescriptor descriptor, List arguments) {
    this.descriptor = descriptor;
    this.arguments = arguments;
  }

  /**
   * Both bounds are inclusive. A function with no arguments has a count of 0, so min 0 accepts it.
   */
  protected final void checkArgumentCount(int min, int max) throws InvalidNumberOfArguments {
    int count = getArgumentCount();
    if (count < min || count > max)
      throw new InvalidNumberOfArguments(getName(), count, min, max);
  }

  public final int getArgumentCount() {
    return arguments == null ? 0 : arguments.size();
  }

  /**
   * Throws when there are no arguments, since the list is then null, or when i is out of range.
   */
  public final Expression getArgument(int i) {
    return (Expression) arguments.get(i);
  }

  /**
   * Argument i, evaluated now; null when there is no such argument.
   */
  protected final Object evaluateArgument(int i) throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, FunctionErrorException, MissingElementContextException, XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, ExSyntaxError, XPath.ExInvalid, ParseException, ParserConfigurationException, SAXException {
    // Trailing arguments that are missing read as null, so optional arguments need no count check
    // here.
    if (i >= getArgumentCount())
      return null;
    return getArgument(i).evaluate();
  }

  /**
   * Every argument evaluated, in a new list; null when there are no arguments. Failures other
   * than the declared ones leave undeclared.
   */
  protected final List mapArguments() throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid {
    if (arguments == null)
      return null;
    List values = new ArrayList(arguments.size());
    try {
      for (int i = 0; i < arguments.size(); i++)
        values.add(getArgument(i).evaluate());
    } catch (Throwable t) {
      // Any failure, checked or not, is passed on as the same throwable without wrapping, even
      // though it is not declared.
      throw NamedFunction.<RuntimeException>rethrow(t);
    }
    return values;
  }

  public final String getName() {
    // Null when there is no descriptor; toString then prints "null(...)".
    return descriptor == null ? null : descriptor.evaluate();
  }

  /**
   * Simplifies the function arguments in place; values are never folded, since the path
   * functions depend on the element of the running thread.
   */
  protected Expression simplify() throws InvalidNumberOfArguments {
    // Only nested functions are simplified and replaced by their result; other argument
    // expressions stay as they are.
    for (int i = 0; i < getArgumentCount(); i++) {
      if (arguments.get(i) instanceof NamedFunction)
        arguments.set(i, ((NamedFunction) arguments.get(i)).simplify());
    }
    return this;
  }

  public final Expression optimize() throws InvalidNumberOfArguments {
    return simplify();
  }

  /**
   * Argument i when it is itself a function, else null.
   */
  public final NamedFunction getFunctionArgument(int i) {
    if (i < getArgumentCount() && arguments.get(i) instanceof NamedFunction)
      return (NamedFunction) arguments.get(i);
    return null;
  }

  /**
   * Puts fn where a chained call a(x)->b(y) left its placeholder: the first argument of this
   * function, or further down the first arguments of nested calls.
   */
  public final void fillPlaceholder(Expression fn) {
    // Needs at least one argument: with none, this throws. The call recurses down first arguments
    // until it reaches the NullFunction placeholder. A first argument that is neither the
    // placeholder nor a function raises ClassCastException.
    Object first = arguments.get(0);
    if (first == archive.NullFunction.instance)
      arguments.set(0, fn);
    else
      ((NamedFunction) first).fillPlaceholder(fn);
  }

  @Override
  public String toString() {
    // String.valueOf keeps a null name printable. Arguments are joined with commas and no spaces,
    // e.g. f(a,b).
    StringBuilder sb = new StringBuilder(String.valueOf(getName())).append('(');
    for (int i = 0; i < getArgumentCount(); i++) {
      if (i > 0)
        sb.append(',');
      sb.append(arguments.get(i));
    }
    return sb.append(')').toString();
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
