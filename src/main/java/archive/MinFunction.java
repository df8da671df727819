/*
 * Returns the smallest of one or more evaluated arguments, ordering them with
 * Comparable.compareTo. A nested collection is first reduced to its own minimum, which then
 * competes with the other values. For example, 5, [2, 7], 3 yields 2. Null values are passed over
 * once a minimum exists.
 */
package archive;

import arc.function.NamedFunction;
import arc.function.NamedFunction.InvalidNumberOfArguments;
import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.util.Collection;
import java.util.List;

/**
 * This is a function used to calculate the minimum of one or more values.<p>
 */
public final class MinFunction extends NamedFunction {
    public static final FunctionDescriptor factory = new MinFunctionFactory();

    public MinFunction(List args) throws InvalidNumberOfArguments {
        super(factory, args);
        // At least one argument is required, with no upper limit.
        checkArgumentCount(1, Integer.MAX_VALUE);
    }

    @Override
    public final Object evaluate()
        throws XmlDoc.ExInvalidPathSyntax,
        ExSyntaxError,
        XPath.ExInvalid {
        // A null list from mapArguments gives a null result, not an exception.
        List values = null;

        // if evaluation yielded a null list
        if ((values = mapArguments()) == null) {
            return null;
        }

        return findMin(values);
    }

    /**
     * Recurses once per nesting level, so [[4, 1], 3] first reduces [4, 1] to 1 and then compares
     * it with 3.
     */
    private Object findMin(Collection collection) {
        // just run through the items, find the minimum and return it
        Object min = null;

        for (Object value : collection) {
            if (value instanceof Collection) {
                value = findMin((Collection)value);
            }

            // The first value becomes the candidate even if it is null or not Comparable, and a
            // null candidate is replaced by the next value. So null, 4, 2 ends at 2.
            if (min == null) {
                min = value;
            } else if (value != null && min instanceof Comparable) {
                if (((Comparable)min).compareTo(value) > 0) {
                    min = value;
                }
            } else if (value instanceof Comparable) {
                if (((Comparable)value).compareTo(min) < 0) {
                    min = value;
                }
            }
        }

        return min;
    }
}
