/*
 * Returns the largest of its arguments, descending into nested collections and ignoring nulls.
 */
package archive;

import arc.function.NamedFunction;
import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class MaxFunction extends NamedFunction {

    public static final FunctionDescriptor FACTORY = new MaxFactory();

    public MaxFunction(List arguments) throws InvalidNumberOfArguments {
        super(FACTORY, arguments);

        checkArgumentCount(1, Integer.MAX_VALUE);
    }

    @Override
    public Object evaluate() throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid {
        List mappedArguments = mapArguments();
        if (mappedArguments == null) return null;
        else return maxOf(mappedArguments);
    }

    private Object maxOf(Collection region) {
        Object max = null;
        for (Iterator i = region.iterator(); i.hasNext();) {
            Object value = i.next();
            if (value instanceof Collection) {
                // A nested collection is reduced to its own maximum first, so [3, [7, null], 5]
                // gives 7.
                value = maxOf((Collection) value);
            }
            if (value == null) {
                continue;
            }
            if (max == null) {
                max = value;
            } else if (max instanceof Comparable) {
                if (((Comparable) max).compareTo(value) < 0) {
                    max = value;
                }
            } else if (value instanceof Comparable) {
                if (((Comparable) value).compareTo(max) > 0) {
                    max = value;
                }
            }
        }
        return max;
    }
}
