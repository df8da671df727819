/*
 * Computes a logical or over two or more argument expressions, evaluated left to right with
 * short-circuiting. Each value is converted with CastFunction.toBoolean. The first true value
 * stops the loop and returns Boolean.TRUE, so later arguments are not evaluated.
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
 * Function which returns true if any of its arguments, converted to a boolean,
 * is true.
 */
public final class OrFunction extends NamedFunction
{
    public OrFunction(List args) throws NamedFunction.InvalidNumberOfArguments
    {
        super(factory, args);
        // Requires at least two arguments, with no practical upper limit.
        checkArgumentCount(2, Integer.MAX_VALUE);
    }

    public Object evaluate() throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid,
        FunctionErrorException, MissingElementContextException, 
        XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, ExSyntaxError, XPath.ExInvalid,
        ParseException, ParserConfigurationException, SAXException
    {
        final int count = getArgumentCount();
        for (int i=0; i<count; i++)
            if (CastFunction.toBoolean(evaluateArgument(i))) return Boolean.TRUE;
        // Reached only when every argument converted to false.
        return Boolean.FALSE;
    }

    public static final FunctionDescriptor factory =
        new OrFunctionFactory();
}
