/*
 * Gathers the unique non-collection values from all its arguments into one sorted set, flattening
 * nested collections recursively. evaluate walks the mapped arguments and collectDistinct adds
 * each leaf to a shared TreeSet, which drops duplicates and keeps natural order.
 */
package archive;

import arc.function.NamedFunction;
import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public final class DistinctFunction
        extends NamedFunction {
    public static final FunctionDescriptor FACTORY = new DistinctFunctionFactory();

    public DistinctFunction(List args)
            throws NamedFunction.InvalidNumberOfArguments {
        super(FACTORY, args);
        checkArgumentCount(1, Integer.MAX_VALUE);
    }

    @Override
    public final Object evaluate()
            throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid {
        List args = mapArguments();
        if (args == null) {
            return null;
        }
        // TreeSet uses natural ordering, so all leaves must be mutually comparable; a null leaf or
        // a mix such as strings with numbers makes add throw.
        TreeSet result = new TreeSet();
        Iterator argsItr = args.iterator();
        while (argsItr.hasNext()) {
            // Each mapped argument is cast to Collection, so every argument must map to a
            // collection rather than a single value.
            Collection cur = (Collection) argsItr.next();
            collectDistinct(result, cur);
        }
        return result;
    }

    /**
     * Recurses into nested collections so only leaf values reach the set; e.g. [3, [1, 3]] and [2]
     * give {1, 2, 3}.
     */
    private static void collectDistinct(Set result, Collection cur) {
        Iterator curItr = cur.iterator();
        while (curItr.hasNext()) {
            Object curObj = curItr.next();
            if (curObj instanceof Collection) {
                collectDistinct(result, (Collection) curObj);
            } else {
                result.add(curObj);
            }
        }
    }
}
