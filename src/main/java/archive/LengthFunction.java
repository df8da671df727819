/*
 * Measures the length of a single argument's string form and returns it as an Integer. A null
 * value has length 0. The constructor rejects any argument list whose size is not exactly one.
 */
package archive;

import arc.function.FunctionErrorException;
import arc.function.MissingElementContextException;
import arc.function.NamedFunction;

import java.util.List;

public final class LengthFunction extends NamedFunction {

    // ===========================================================
    // Static Members
    // ===========================================================
    @SuppressWarnings("hiding")
    public static final FunctionDescriptor factory = new LengthFactory();

    // ===========================================================
    // Constructors
    // ===========================================================
    /**
     * Creates a new instance of LengthFunction.
     * 
     * @param arguments
     *                the length function arguments
     * @throws InvalidNumberOfArguments
     */
    public LengthFunction(List arguments)
            throws NamedFunction.InvalidNumberOfArguments {
        super(factory, arguments);

        // we require exactly one argument
        checkArgumentCount(1, 1);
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

        // get the value
        Object value = evaluateArgument(0);
        // Null is answered before toString is called, so an absent value gives 0 rather than an
        // exception. Any other value is measured through toString in UTF-16 units: Integer 1234
        // gives 4, and a list is measured by its printed form, brackets and separators included.
        if (value == null)
            return 0;

        // get the length
        return value.toString().length();
    }
}
