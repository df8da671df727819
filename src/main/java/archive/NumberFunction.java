/*
 * Converts one evaluated argument to a number. A Number passes through with its type unchanged.
 * Any other value is parsed from its toString form with Double.parseDouble.
 */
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
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * This is a function used to convert a value to a numeric.<p>
 */
public final class NumberFunction extends NamedFunction {
    public static final FunctionDescriptor factory = new NumberFunctionFactory();

    public NumberFunction(List args) throws InvalidNumberOfArguments {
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
        // get the single argument
        Object obj = evaluateArgument(0);

        // No widening happens here, so Integer 5 stays Integer 5.
        if (obj instanceof Number) {
            return obj;
        }

        // Surrounding whitespace is trimmed, so " 12.5 " gives 12.5, and "1e3" gives 1000.0. A
        // non-numeric string throws NumberFormatException, and a null argument throws
        // NullPointerException at toString.
        return Double.parseDouble(obj.toString());
    }
}
