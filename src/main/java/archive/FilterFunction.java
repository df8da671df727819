package archive;

import arc.function.FunctionErrorException;
import arc.function.MissingElementContextException;
import arc.function.NamedFunction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the items of the first argument for which the predicate is true, or, when a third argument
 * is given, the items of that argument at the same positions.
 */
public final class FilterFunction extends NamedFunction {

    // ===========================================================
    // Static Members
    // ===========================================================
    @SuppressWarnings("hiding")
    public static final FunctionDescriptor factory = new FilterFactory();

    // ===========================================================
    // Constructors
    // ===========================================================
    /**
     * Creates a new instance of FilterFunction.
     * 
     * @param arguments
     *                the arguments to be passed to this function. The first
     *                argument is the value (either an object or a collection of objects)
     *                to be filtered. The second paramter is the
     *                predicate that must evaluate true or false, and the third (optional) 
     *                parameter can be used to specify the value returned if
     *                the result of applying the second argument to the first if true.
     *                If not set and the result of the predicate is true, the same value 
     *                from the first parameter is returned.
     * @throws InvalidNumberOfArguments
     */
    public FilterFunction(List arguments)
            throws NamedFunction.InvalidNumberOfArguments {
        super(factory, arguments);

        // we need 2 or 3 arguments
        checkArgumentCount(2, 3);
    }

    // ===========================================================
    // Methods
    // ===========================================================
    @Override
    public final Object evaluate()
            throws arc.dtype.HierarchicalId.ExNotHierarchicalId,
            arc.dtype.XmlDocType.ExInvalid, FunctionErrorException,
            MissingElementContextException,
            arc.xml.XmlDoc.ExInvalidPathSyntax, arc.xml.XmlDoc.ExParseError,
            arc.xml.xpath.ExSyntaxError, arc.xml.xpath.XPath.ExInvalid,
            java.text.ParseException, javax.xml.parsers.ParserConfigurationException,
            org.xml.sax.SAXException {

        // get the first expression as a collection
        Object values = evaluateArgument(0);
        // A single non-collection value is wrapped as a one-element list, so a scalar input is
        // filtered as one item.
        Collection collA = null;
        if (values instanceof Collection) {
            collA = (Collection)values;
        }
        else {
            collA = new ArrayList(1);
            collA.add(values);
        }
        Iterator itA = collA.iterator();
        Iterator itB = null;
        // The loop count is the size of the first collection, reduced in the next block to the
        // shorter of the two collections when a third argument exists.
        int loop = collA.size();

        // check for optional argument B
        Expression argPredicate = getArgument(1);
        if (getArgumentCount() > 2) {
            Object valuesB = evaluateArgument(2);
            Collection collB = null;
            if (valuesB instanceof Collection) {
                collB = (Collection)valuesB;
            }
            else {
                collB = new ArrayList(1);
                collB.add(valuesB);
            }
            // Both iterators advance together, so items past the shorter collection are ignored;
            // for sizes 5 and 3, only 3 items are tested.
            loop = loop < collB.size() ? loop : collB.size();
            itB = collB.iterator();
        }
        
        // set up the loop
        int index = 0;
        Collection result = new ArrayList();
        // The predicate reads each item through the pushed context, and the finally block pops it
        // even when the predicate throws, so the context stack stays balanced.
        ContextFrame context = MemberFunction.pushContext();
        try {
            while (index++ < loop) {
                Object a =  itA.next();
                Object b = null;
                if (itB != null) {
                    b = itB.next();
                }
                // expose the current item to the predicate
                context.value =  a;
                // The predicate is re-evaluated once per item with context.value set to that item.
                Object evalValue =  argPredicate.evaluate();
                if (CastFunction.toBoolean(evalValue)) {
                    if (itB == null) {
                        result.add(a);
                    }
                    else {
                        // With a third argument, a true predicate yields the item at the same
                        // position in that collection.
                        result.add(b);
                    }
                }
            }
        }
        finally {
            MemberFunction.popContext();
        }

       
        // now process the list
        if (result.size() == 0) {
            // An empty result gives null, one match gives the bare item, and two or more give the
            // list.
            return null;
        }
        if (result.size() == 1) {
            return result.iterator().next();
        }
        return result;
    }
}
