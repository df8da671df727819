/*
 * Averages every number found in its arguments, descending into nested collections at any depth.
 * evaluate maps the arguments to values, then a single Accumulator is threaded through the
 * recursive accumulate walk, which adds to its sum and count. The average is then computed in
 * double arithmetic and boxed as a Double.
 */
package archive;

import arc.function.NamedFunction;
import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class AverageFunction
        extends NamedFunction {
    public static final FunctionDescriptor FACTORY = new AverageFunctionFactory();

    public AverageFunction(List args)
            throws NamedFunction.InvalidNumberOfArguments {
        super(FACTORY, args);
        // Accepts one or more arguments, with Integer.MAX_VALUE as the upper bound.
        checkArgumentCount(1, Integer.MAX_VALUE);
    }

    @Override
    public final Object evaluate() throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid {
        List args = mapArguments();
        // A null mapping yields a null result rather than an average.
        if (args == null) {
            return null;
        }
        Accumulator accum = new Accumulator();
        accumulate(args, accum);
        // With no numbers found the result is 0.0 instead of the NaN that 0/0 would give; e.g.
        // values 2 and [4, 9] give sum 15, count 3, average 5.0.
        double result = accum.count == 0 ? 0 : accum.sum / accum.count;
        return Double.valueOf(result);
    }

    /**
     * Elements that are neither collections nor numbers, such as strings or null, are skipped and
     * do not add to the count.
     */
    private void accumulate(Collection argVal, Accumulator accum) {
        Iterator i = argVal.iterator();
        while (i.hasNext()) {
            Object curObj = i.next();
            if (curObj instanceof Collection) {
                accumulate((Collection) curObj, accum);
            } else if (curObj instanceof Number) {
                double value = ((Number) curObj).doubleValue();
                accum.sum += value;
                accum.count++;
            }
        }
    }
}
