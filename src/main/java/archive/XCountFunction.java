/*
 * Counts the nodes an xpath matches under a context node. It resolves the arguments with
 * Util.resolvePath and calls countNodes on the result. The factory field holds a
 * CountFunctionFactory, which registers this function under the name "xcount".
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
 * Evaluates number of nodes which match a given xpath
 */
public final class XCountFunction extends NamedFunction
{
    public XCountFunction(List args) throws NamedFunction.InvalidNumberOfArguments
    {
        super(factory, args);
        // One or two arguments, as taken by Util.resolvePath.
        checkArgumentCount(1, 2);
    }

    public Object evaluate() throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid,
        FunctionErrorException, MissingElementContextException,
        XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, ExSyntaxError, XPath.ExInvalid,
        ParseException, ParserConfigurationException, SAXException
    {
        NodePath np = Util.resolvePath(this);
        // If Util.resolvePath finds nothing to search, the result is null rather than a count of
        // zero.
        if (np == null) return null;
        return np.m_node.countNodes(np.m_path);
    }

    /**
     * This field is read in the constructor's super call, and as a static field it is set when the
     * class initializes, before any instance exists.
     */
    public static final FunctionDescriptor factory = new CountFunctionFactory();
}
