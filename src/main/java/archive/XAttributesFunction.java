/*
 * Selects every node an xpath matches from a context node and maps the matches through
 * AttributeFilter using TextUtil.map. Util.resolvePath supplies the node and path from one or two
 * arguments. A null NodePath from it ends evaluation with null.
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

 // Function which returns the nodes selected by an xpath expression, with non-attributes filtered to null.
final public class XAttributesFunction extends NamedFunction
{
    public XAttributesFunction(List args) throws NamedFunction.InvalidNumberOfArguments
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
        if (np == null) return null;
        List nodes = np.m_node.selectNodes(np.m_path);
        // Each matched node goes through AttributeFilter.evaluate, which casts it to
        // AbstractAttribute and returns it only if it is an Attribute, otherwise null.
        return TextUtil.map(nodes, new AttributeFilter(this));
    }

    public static final FunctionDescriptor factory =
        new XAttributesFunctionFactory();
}
