/*
 * Evaluates to the XML element that an xpath selects from a context node. Util.resolvePath turns
 * the one or two arguments into a NodePath, and that node's selectElement performs the lookup. The
 * static factory field is passed to the superclass so the function is tied to its descriptor.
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
 * Function that evaluates as the xml element selected by an xpath expression.
 */
public final class ElementLookupFunction extends NamedFunction
{
    public ElementLookupFunction(List args) throws NamedFunction.InvalidNumberOfArguments
    {
        super(factory, args);
        checkArgumentCount(1, 2);
    }

    public Object evaluate() throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid,
        FunctionErrorException, MissingElementContextException, 
        XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, ExSyntaxError, XPath.ExInvalid,
        ParseException, ParserConfigurationException, SAXException
    {
        NodePath np = Util.resolvePath(this);
        // A null NodePath means there is nothing to search, so the result is null rather than an
        // exception.
        if (np == null) return null;
        return np.m_node.selectElement(np.m_path, false);
    }

    public static final FunctionDescriptor factory =
            new XElementFactory();
}
