/*
 * Tests whether the string form of the first argument starts with the string form of the second,
 * using String.startsWith. Both arguments are evaluated before the null check, and a null in
 * either position gives Boolean.FALSE.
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
 * Function which returns true if and only if its first argument starts with
 * its second. False is returned if either argument is null.
 */
public final class StartsWithFunction extends NamedFunction
{
    public StartsWithFunction(List args) throws NamedFunction.InvalidNumberOfArguments
    {
        super(factory, args);
        checkArgumentCount(2, 2);
    }

    public Object evaluate() throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid,
        FunctionErrorException, MissingElementContextException, 
        XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, ExSyntaxError, XPath.ExInvalid,
        ParseException, ParserConfigurationException, SAXException
    {
        Object o1 = evaluateArgument(0);
        Object o2 = evaluateArgument(1);
        // A null is not turned into the text "null", so a missing prefix never matches.
        if ((o1 == null) || (o2 == null)) return Boolean.FALSE;
        // Example: Integer 123 and "12" are compared as "123" and "12", giving true. An empty
        // second string always matches.
        return o1.toString().startsWith(o2.toString());
    }

    public static final FunctionDescriptor factory =
        new StartsWithFunctionFactory();
}
