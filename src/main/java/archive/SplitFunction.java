/*
 * Splits the string form of the first argument, using the second argument as a regular expression,
 * and returns the pieces through Util.asList. A null subject or a null pattern gives null. A split
 * that yields no pieces also gives null.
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
 * Function which splits a given string using a regular expression,
 * returning null if the split yields nothing.
 */
public final class SplitFunction extends NamedFunction
{
    public SplitFunction(List args) throws NamedFunction.InvalidNumberOfArguments
    {
        super(factory, args);
        checkArgumentCount(2, 2);
    }

    public Object evaluate() throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid,
        FunctionErrorException, MissingElementContextException, 
        XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, ExSyntaxError, XPath.ExInvalid,
        ParseException, ParserConfigurationException, SAXException
    {
        Object o = evaluateArgument(0);
        if (o == null) return null;
        Object expression = evaluateArgument(1);
        if (expression == null) return null;
        // String.split drops trailing empty strings, so "a,b,," split on "," gives ["a", "b"].
        String[] results = o.toString().split(expression.toString());
        // An empty array, as from splitting ",," on ",", becomes null rather than an empty list.
        if ((results == null) || (results.length == 0)) return null;
        return Util.asList(results);
    }

    public static final FunctionDescriptor factory = new SplitFunctionFactory();
}
