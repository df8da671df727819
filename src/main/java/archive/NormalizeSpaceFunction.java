package archive;

import arc.dtype.HierarchicalId;
import arc.dtype.XmlDocType;
import arc.function.FunctionErrorException;
import arc.function.MissingElementContextException;
import arc.function.NamedFunction;
import arc.function.NamedFunction.InvalidNumberOfArguments;
import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * This is a function which is used to normalize whitespace, collapsing
 * runs of one or more whitespace characters into a single space and
 * trimming the result.<p>
 */
public final class NormalizeSpaceFunction extends NamedFunction {
    /**
     * Shared descriptor naming this function "normalize-space".
     */
    public static final FunctionDescriptor factory =
        new NormalizeSpaceFunctionFactory();

    public NormalizeSpaceFunction(List args) throws InvalidNumberOfArguments {
        super(factory, args);
        checkArgumentCount(1, 1);
    }

    @Override
    public final Object evaluate()
        throws HierarchicalId.ExNotHierarchicalId,
        XmlDocType.ExInvalid,
        FunctionErrorException, MissingElementContextException,
        XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError,
        ExSyntaxError, XPath.ExInvalid, ParseException,
        ParserConfigurationException, SAXException {
        // get the value
        Object obj = evaluateArgument(0);

        // null begat null
        if (obj == null) {
            return null;
        }

        // A collection maps element by element to a list of strings of the same size and order.
        if (obj instanceof Collection) {
            List list = new ArrayList(((Collection)obj).size());

            Iterator it = ((Collection)obj).iterator();

            while (it.hasNext()) {
                Object value = it.next();
                // A null element would fail in normalize, because only the top-level null is
                // screened.
                list.add(normalize(value));
            }

            return list;
        }

        return normalize(obj);
    }

    /**
     * Every run of one or more whitespace characters is collapsed to a single space, so a lone tab
     * inside the text is replaced too: "a\tb" and "a \t b" both become "a b".
     */
    private static String normalize(Object value) {
        value = value.toString().replaceAll("\\s+", " ");
        value = ((String)value).trim();

        return (String)value;
    }
}
