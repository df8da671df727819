package archive;

import arc.dtype.HierarchicalId;
import arc.dtype.XmlDocType;
import arc.function.FunctionErrorException;
import arc.function.MissingElementContextException;
import arc.function.NamedFunction;
import arc.utils.DateTime;
import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * The "dateformat" function formats a Date, a number of epoch milliseconds or a parsable string,
 * using an optional SimpleDateFormat pattern.
 */
public final class DateFormatFunction extends NamedFunction {

    public static final FunctionDescriptor factory
            = new DateFormatFunctionFactory();


    public DateFormatFunction(List arguments) throws InvalidNumberOfArguments {
        super(factory, arguments);
        // Takes one or two arguments.
        checkArgumentCount(1, 2);
    }

    @Override
    public Object evaluate() throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, FunctionErrorException, MissingElementContextException, XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, ExSyntaxError, XPath.ExInvalid, ParseException, ParserConfigurationException, SAXException {
        Object argument = evaluateArgument(0);
        // A null input yields null, not an error.
        if (argument == null) {
            return null;
        }

        final String pattern;
        // A missing or null pattern falls back to "dd-MMM-yyyy HH:mm:ss".
        if (getArgumentCount() > 1) {

            Object objParam = evaluateArgument(1);

            if (objParam != null) {
                pattern = objParam.toString();
            } else {

                /* The pattern argument had no value, so fall back to the default format. */
                pattern = "dd-MMM-yyyy HH:mm:ss";
            }
        } else {
            pattern = "dd-MMM-yyyy HH:mm:ss";
        }

        if (argument instanceof Collection) {
            // Each element of a collection is formatted with the same pattern.
            return TextUtil.map((Collection) argument, new Evaluator() {
                @Override
                public Object evaluate(Object o) {
                    return formatDate(o, pattern);
                }});
        } else {
            /* Format a single value with the same logic as each collection item above. */
            return formatDate(argument, pattern);
        }
    }

    /**
     * Numbers are epoch milliseconds; for example, 86400000 is exactly one day after the epoch.
     */
    private static Object formatDate(Object dateParameter, String pattern)
    {
        Date d = null;

        if (dateParameter instanceof Date) {
            /* No need to parse the date as it is already a date! */
            d =  (Date)dateParameter;
        } else if (dateParameter instanceof Number) {
            /* Assume number is epoch date format and convert it to a date. */
            d = new Date(((Number)dateParameter).longValue());
        } else {
            /* Attempt to parse the date using DateTime method */
            try {
                // Unparsable strings yield null instead of an error.
                d = DateTime.parse(dateParameter.toString());
            } catch (Throwable t) {
                d = null;
            }
        }


        if (d != null) {
            // Uses the default time zone and locale. An invalid pattern throws
            // IllegalArgumentException.
            final SimpleDateFormat sdf4 = new SimpleDateFormat(pattern);
            return sdf4.format(d);
        } else {
            return null;
        }
    }
}
