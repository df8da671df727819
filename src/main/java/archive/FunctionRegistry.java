/*
 * Maps function names to descriptors and builds expression nodes by name. The map is filled
 * lazily, under the class lock, on the first register or create call, with each descriptor filed
 * under its own name, so AddFunction's descriptor lands under "add". create looks the name up and
 * lets the descriptor build the node, and every failure, checked or not, leaves through rethrow
 * unchanged and undeclared.
 */
package archive;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FunctionRegistry {

  private static Map functions = null;

  private static synchronized void initialize() {

    if (functions != null) {
      return;
    }

    // Assigned before any register call because register calls initialize again; the non-null
    // check then returns at once instead of recursing, and the reentrant class lock lets this
    // nested call from the same thread proceed.
    functions = new HashMap();

    // A duplicate name here aborts initialization with the map already assigned and partly filled;
    // later calls see it non-null and do not refill it.
    register(IfFunction.factory);
    register(ChooseFunction.FACTORY);
    register(EqualityChooseFunction.FACTORY);
    register(AndFunction.FACTORY);
    register(OrFunction.factory);
    register(ErrorFunction.FACTORY);
    register(DefaultFunction.FACTORY);
    register(NullFunction.factory);
    register(NotFunction.factory);
    register(UppercaseFunction.factory);
    register(LowercaseFunction.factory);
    register(TitlecaseFunction.factory);
    register(NormalizeSpaceFunction.factory);
    register(SubstringFunction.FACTORY);
    register(StartsWithFunction.factory);
    register(EndsWithFunction.FACTORY);
    register(CountFunction.FACTORY);
    register(LengthFunction.factory);
    register(EscapeUriFunction.FACTORY);
    register(WordsFunction.factory);
    register(JoinFunction.factory);
    register(IndexOfFunction.factory);
    register(SplitFunction.factory);
    register(ReplaceFunction.factory);
    register(MatchesFunction.factory);
    register(CollectionFunction.FACTORY);
    register(ContainsFunction.FACTORY);
    register(DistinctFunction.FACTORY);
    register(SortFunction.factory);
    register(MemberFunction.factory);
    register(CastFunction.FACTORY);
    register(BooleanFunction.FACTORY);
    register(StringConversionFunction.FACTORY);
    register(StringFormatFunction.FACTORY);
    register(NumberFunction.factory);
    register(EqualsFunction.FACTORY);
    register(NotEqualsFunction.factory);
    register(GreaterThanFunction.factory);
    register(GreaterThanOrEqualFunction.factory);
    register(LessThanFunction.factory);
    register(LessThanOrEqual.factory);
    register(AddFunction.FACTORY);
    register(SubtractFunction.FACTORY);
    register(MultiplyFunction.factory);
    register(DivideFunction.FACTORY);
    register(MinFunction.factory);
    register(MaxFunction.FACTORY);
    register(AverageFunction.FACTORY);
    register(NowFunction.factory);
    register(IsDateFunction.factory);
    register(DateFormatFunction.factory);
    register(DateParseFunction.factory);
    register(YearFunction.FACTORY);
    register(MonthFunction.factory);
    register(DayFunction.factory);
    register(WeekdayFunction.factory);
    register(DateToNumberFunction.factory);
    register(LongValueFunction.factory);
    register(DateExpressionFunction.FACTORY);
    register(XValueFunction.FACTORY);
    register(XValuesFunction.FACTORY);
    register(ElementLookupFunction.factory);
    register(XElementsFunction.FACTORY);
    register(XAttributeFunction.factory);
    register(XAttributesFunction.factory);
    register(XNodeFunction.FACTORY);
    register(XNodesFunction.FACTORY);
    register(XCountFunction.factory);
    register(XExistsFunction.FACTORY);
    register(XmlFunction.FACTORY);
    register(ContainsWordFunction.FACTORY);
    register(ContainsAllWordsFunction.FACTORY);
    register(ContainsAnyWordsFunction.FACTORY);
    register(PowFunction.factory);
    register(SqrtFunction.factory);
    register(AllFunction.FACTORY);
    register(AnyFunction.FACTORY);
    register(FilterFunction.factory);
    register(StringDistanceFunction.factory);
    register(DataSizeFormatFunction.FACTORY);
    register(VariablesAvailableFunction.factory);
    register(VariableExistsFunction.factory);
    register(VariableGetFunction.factory);
    register(VariableSetFunction.factory);
    register(VariableTypeFunction.factory);

  }

  private static void register(FunctionDescriptor function) {

    try {

      initialize();

      String name = function.evaluate();

      // Names must be unique, so registering a second descriptor with the same name throws instead
      // of replacing the first.
      if (functions.containsKey(name)) {
        throw new Exception("Function " + name + " has already been declared");
      }

      functions.put(name, function);

    } catch (Throwable e) {
      // The Exception built above is thrown as is, although this method declares no checked
      // exceptions.
      throw rethrow(e);
    }

  }

  public static Expression create(String name, List arguments) {

    try {

      initialize();

      FunctionDescriptor function;

      // Unknown names throw rather than returning null, so callers get either a node or an
      // exception.
      if ((function = (FunctionDescriptor) functions.get(name)) == null) {
        throw new Exception("No such function: " + name);
      }

      // Argument counts are checked in the node constructor; for "add" with three arguments,
      // InvalidNumberOfArguments passes out through rethrow.
      return function.create(arguments);

    } catch (Throwable e) {
      throw rethrow(e);
    }

  }

  /**
   * Each call returns a new lookup that holds no state of its own.
   */
  public static FunctionLookup getLookup() {
    return new FunctionLookup();
  }

  // rethrows any throwable without declaring checked exceptions
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // T is inferred as RuntimeException at call sites and the cast is erased, so the original
    // throwable is thrown unchanged; the return type only lets callers write throw rethrow(e).
    throw (T) thrown;
  }

}
