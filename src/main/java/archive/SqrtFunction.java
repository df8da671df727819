/*
 * Takes the square root of a single numeric argument by calling Math.sqrt on its double value. A
 * null argument yields null and a non-Number yields Double.NaN, so a missing value and a wrong
 * type give different results.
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
 * Function which returns the square root of its argument as a double,
 * or NaN if the argument is not a number.
 */
public final class SqrtFunction extends NamedFunction
{
    public SqrtFunction(List args) throws NamedFunction.InvalidNumberOfArguments
    {
        super(factory, args);
        checkArgumentCount(1, 1);
    }

    public Object evaluate() throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid,
        FunctionErrorException, MissingElementContextException, 
        XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, ExSyntaxError, XPath.ExInvalid,
        ParseException, ParserConfigurationException, SAXException
    {
        Object oo = evaluateArgument(0);
        if (oo == null) return null;
        // Strings are not parsed, so the text "4" gives NaN, not 2.0.
        if (!(oo instanceof Number)) return Double.NaN;
        Number x = (Number)oo;
        // Integer 9 gives 3.0, and negative numbers give NaN from Math.sqrt.
        return java.lang.Math.sqrt(x.doubleValue());
    }

    public static final FunctionDescriptor factory =
            new SqrtFunctionFactory();
}
