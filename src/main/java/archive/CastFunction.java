/*
 * Converts a value to a named data type by passing its string form and a type name to
 * DataTypeFactory.parseValue. Also holds the static toBoolean conversion that BooleanFunction
 * uses: null and numeric zero are false, Booleans are themselves, the strings true, false, yes and
 * no are matched case-insensitively, and any other value is true.
 */
package archive;

import arc.dtype.DataTypeFactory;
import arc.dtype.HierarchicalId;
import arc.dtype.XmlDocType;
import arc.function.FunctionErrorException;
import arc.function.MissingElementContextException;
import arc.function.NamedFunction;
import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.text.ParseException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public final class CastFunction
        extends NamedFunction {
    public static final FunctionDescriptor FACTORY = new CastFunctionFactory();

    public CastFunction(List args)
            throws NamedFunction.InvalidNumberOfArguments {
        super(FACTORY, args);
        checkArgumentCount(2, 2);
    }

    @Override
    public final Object evaluate()
            throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, FunctionErrorException, MissingElementContextException, XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, ExSyntaxError, XPath.ExInvalid, ParseException, ParserConfigurationException, SAXException {
        Object value = evaluateArgument(0);
        // Both the value and the type name are taken as strings, so parsing works on text whatever
        // the value's original type.
        String type = evaluateArgument(1).toString();
        return DataTypeFactory.parseValue(value.toString(), type);
    }

    public static boolean toBoolean(Object baseObj) {
        if (baseObj == null) {
            return false;
        }
        if (baseObj instanceof Number) {
            Number anum = (Number) baseObj;
            // Compared as a double, so 0, 0L and 0.0 all give false, and any non-zero number,
            // including NaN, gives true.
            if (anum.doubleValue() == 0.0D) {
                return false;
            }
            return true;
        }
        if (baseObj instanceof Boolean) {
            return ((Boolean) baseObj);
        }
        if ((baseObj instanceof String)) {
            // Trimmed before matching, so " FALSE " counts as false.
            String txt = baseObj.toString().trim();
            if (txt.equalsIgnoreCase("true")) {
                return true;
            }
            if (txt.equalsIgnoreCase("false")) {
                return false;
            }

            if (txt.equalsIgnoreCase("yes")) {
                return true;
            }
            if (txt.equalsIgnoreCase("no")) {
                return false;
            }
        }
        // Strings outside the four keywords, such as "0" or "maybe", and any other object type
        // count as true.
        return true;
    }
}
