/*
 * Raises the first argument to the power of the second by calling Math.pow on their double values.
 * Both arguments are evaluated before any check. A null or non-Number in either position yields
 * the literal 0 instead of a computed double.
 */
package archive;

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

/**
 * Function which returns its first argument raised to the power of its second
 * as a double, or 0 if either argument is missing or not a number.
 */
public final class PowFunction extends NamedFunction
{
    public PowFunction(List args) throws NamedFunction.InvalidNumberOfArguments
    {
        super(factory, args);
        checkArgumentCount(2, 2);
    }

    public Object evaluate() throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid,
        FunctionErrorException, MissingElementContextException, 
        XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, ExSyntaxError, XPath.ExInvalid,
        ParseException, ParserConfigurationException, SAXException
    {
        Object oo = evaluateArgument(0);
        Object xx = evaluateArgument(1);
        // The literal 0 returned here autoboxes to Integer, while a computed result is a Double,
        // so callers receive different types for the two cases.
        if (oo == null) return 0;
        if (xx == null) return 0;
        if (!(oo instanceof Number)) return 0;
        Number x = (Number)oo;
        if (!(xx instanceof Number)) return 0;
        Number y = (Number)xx;
        // Example: Integer 2 and Long 10 give 1024.0, because every Number type passes through
        // doubleValue.
        return java.lang.Math.pow(x.doubleValue(), y.doubleValue());
    }

    public static final FunctionDescriptor factory =
        new PowFunctionFactory();
}
