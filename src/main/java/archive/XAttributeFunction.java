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
 * Function which returns the singular attribute selected by an xpath expression,
 * or null.
 */
public final class XAttributeFunction extends NamedFunction
{
    public XAttributeFunction(List args) throws NamedFunction.InvalidNumberOfArguments
    {
        super(factory, args);
        checkArgumentCount(1, 2);
    }

    public Object evaluate() throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid,
        FunctionErrorException, MissingElementContextException, 
        XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, ExSyntaxError, XPath.ExInvalid,
        ParseException, ParserConfigurationException, SAXException
    {
        // Util.resolvePath resolves the context node and xpath from the one or two arguments; null
        // means there is nothing to search, so null is returned rather than an exception.
        NodePath np = Util.resolvePath(this);
        if (np == null) return null;
        Object o = np.m_node.selectNode(np.m_path);
        // The xpath may select an element or text node; anything that is not an Attribute gives
        // null, so callers only ever see an Attribute or null.
        if ((o == null) || !(o instanceof Attribute)) return null;
        return (Attribute)o;
    }

    /**
     * Descriptor that the constructor passes to NamedFunction, binding this class to the name
     * "xattribute".
     */
    public static final FunctionDescriptor factory =
        new XAttributeFunctionFactory();
}
