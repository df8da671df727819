package archive;

import arc.function.FunctionErrorException;
import arc.function.MissingElementContextException;
import arc.function.NamedFunction;

import java.util.Iterator;
import java.util.List;

/**
 * Joins the items of a list into one string, with an optional delimiter.
 */
public final class JoinFunction extends NamedFunction {

    // ===========================================================
    // Static Members
    // ===========================================================
    @SuppressWarnings("hiding")
    public static final FunctionDescriptor factory = new JoinFactory();

    // ===========================================================
    // Constructors
    // ===========================================================
    /**
     * Creates a new instance of JoinFunction.
     * 
     * @param arguments
     *                the list to join, an optional delimiter and an optional flag
     *                (default true) that, when set, omits null items together with
     *                their delimiter.
     * @throws InvalidNumberOfArguments
     */
    public JoinFunction(List arguments)
            throws NamedFunction.InvalidNumberOfArguments {
        super(factory, arguments);

        // we need at least 1, but no more than 3 arguments
        checkArgumentCount(1, 3);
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

        // get the list value
        Object value = evaluateArgument(0);
        // Only a List is joined; any other value, including null, gives null.
        if (!(value instanceof List))
            return null;

        // need to get list with items
        String delim = null;
        // incNull true (the default) skips null items together with their delimiter. When it is
        // false, a null item still adds its delimiter but adds no text of its own.
        boolean incNull = true;

        // get the list of objects
        List values = (List) evaluateArgument(0);

        // look for delimiter
        if (getArgumentCount() > 1) {
            // A null delimiter argument here throws NullPointerException.
            delim = evaluateArgument(1).toString();
        }
        if (getArgumentCount() > 2) {
            incNull = CastFunction.toBoolean(evaluateArgument(2));
        }

        // now process the list
        Iterator itr = values.iterator();
        if (itr == null)
            return null;
        // An empty list gives null. A single item gives its own string, or null when that item is
        // null.
        if (!itr.hasNext())
            return null;
        Object obj = itr.next();
        if (!itr.hasNext()) {
            if (obj == null)
                return null;
            return obj.toString();
        }
        // A null first item adds nothing and no leading delimiter. For example, [null,"a"] joined
        // with "," gives "a" in either mode.
        StringBuffer buff = new StringBuffer(256);
        if (obj != null)
            buff.append(obj);
        while (itr.hasNext()) {
            if (incNull) {
                obj = itr.next();
                if (obj != null) {
                    if (delim != null)
                        buff.append(delim);
                    buff.append(obj);
                }
            }
            else {
                // With incNull false, [a,null,b] joined with "," gives "a,,b"; with the default it
                // gives "a,b".
                if (delim != null)
                    buff.append(delim);
                obj = itr.next();
                if (obj != null)
                    buff.append(obj);
            }
        }
        return buff.toString();
    }
}
