package archive;

import arc.function.NamedFunction;
import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Function which sorts a list of values.
 * As well as sorting a single value, it will flatten a list of lists
 * and return the entire thing as one sorted list.
 */
public final class SortFunction extends NamedFunction
{
    public SortFunction(List args) throws NamedFunction.InvalidNumberOfArguments
    {
        super(factory, args);
        checkArgumentCount(1, Integer.MAX_VALUE);
    }

    public Object evaluate() throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError,
                                    XPath.ExInvalid
    {
        // All arguments are evaluated first, and nested collections are then merged into one flat
        // list.
        List values = mapArguments();
        List result = new ArrayList();
        flatten(result, values);
        // All flattened values must be mutually Comparable, or Collections.sort throws
        // ClassCastException. For example, sort([3, [1, 2]]) gives [1, 2, 3].
        Collections.sort(result);
        return result;
    }

    /**
     * Recurses into collections at any depth; only non-collection values are added, in encounter
     * order.
     */
    private static void flatten(List flat, Collection nested)
    {
        for (Object o : nested) {
            if (o instanceof Collection) flatten(flat, (Collection)o);
            else flat.add(o);
        }
    }

    /**
     * Descriptor that binds this class to the name "sort".
     */
    public static final FunctionDescriptor factory = new SortFunctionFactory();
}
