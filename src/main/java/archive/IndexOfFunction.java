/*
 * Finds where the string form of the second argument first occurs in the string form of the first,
 * returning a zero-based Integer. It returns -1 when there is no match or when either value is
 * null.
 */
package archive;

import arc.function.FunctionErrorException;
import arc.function.MissingElementContextException;
import arc.function.NamedFunction;

import java.util.List;

public final class IndexOfFunction extends NamedFunction {

    // ===========================================================
    // Static Members
    // ===========================================================
    @SuppressWarnings("hiding")
    public static final FunctionDescriptor factory = new IndexOfFactory();

    // ===========================================================
    // Constructors
    // ===========================================================
    /**
     * Creates a new instance of IndexOfFunction.
     * 
     * @param arguments
     *                arguments consisting of a string to search, and a match string
     *                to look for
     * @throws InvalidNumberOfArguments
     */
    public IndexOfFunction(List arguments)
            throws NamedFunction.InvalidNumberOfArguments {
        super(factory, arguments);

        // we need 2 arguments
        checkArgumentCount(2, 2);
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

        // get the two values
        Object valA = evaluateArgument(0);
        // A null first value returns -1 before the second argument is evaluated at all.
        if (valA == null)
            return -1;

        Object valB = evaluateArgument(1);
        // A null match value also yields -1, the same code as not found, so callers cannot tell
        // the two cases apart.
        if (valB == null)
            return -1;

        // Any object is compared through toString, so numbers work too: 12345 and 34 give 2, and
        // an empty match string gives 0, as String.indexOf reports.
        String stringA = valA.toString();
        String strinB = valB.toString();

        // do the query
        return stringA.indexOf(strinB);
    }
}
