/*
 * Tests whether a value can be read as a date. Null comes back as null, and a Date comes back
 * unchanged. Anything else is rendered with toString and parsed with a lenient SimpleDateFormat,
 * giving Boolean true on success and false on any failure.
 */
package archive;

import arc.function.FunctionErrorException;
import arc.function.MissingElementContextException;
import arc.function.NamedFunction;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public final class IsDateFunction extends NamedFunction {
    // ===========================================================
    // Static Members
    // ===========================================================
    @SuppressWarnings("hiding")
    public static final FunctionDescriptor factory = new IsDateFactory();

    // ===========================================================
    // Constructors
    // ===========================================================
    /**
     * Creates a new instance of IsDateFunction.
     * 
     * @param arguments
     *                the function arguments
     * @throws InvalidNumberOfArguments
     */
    public IsDateFunction(List arguments)
            throws NamedFunction.InvalidNumberOfArguments {
        super(factory, arguments);

        // we require one or two arguments
        checkArgumentCount(1, 2);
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

        Object value = evaluateArgument(0);
        // get the value
        if (value == null)
            return null;

        // get the values for the date format
        String format = "dd-MMM-yyyy HH:mm:ss";
        // This check comes before the format argument, so for a Date the second argument is never
        // evaluated.
        if (value instanceof Date) {
            return value;
        }
        // A second argument replaces the default pattern, but a null second value keeps
        // dd-MMM-yyyy HH:mm:ss.
        if (getArgumentCount() > 1) {
            Object tmp = evaluateArgument(1);
            if (tmp != null)
                format = tmp.toString();
        }

        // try to create the date format
        SimpleDateFormat f = null;
        boolean result = false;
        try {
            // An invalid pattern makes this constructor throw IllegalArgumentException, which the
            // catch below turns into false, just as it does for an unparseable value.
            f = new SimpleDateFormat(format);
            f.setLenient(true);
            // DateFormat.parse(String) reads from the start and may stop before the end, so
            // trailing text after a readable date still counts as a date.
            f.parse(value.toString());
            result = true;
        }
        catch (Throwable tr) {
            // nop
        }
        return result;
    }

}
