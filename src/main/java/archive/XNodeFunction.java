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
 * An expression function that returns the node selected by a path.
 */
public final class XNodeFunction extends NamedFunction
{
	/** The factory used to create instances of this class. **/
	public static final FunctionDescriptor FACTORY = new XNodeFactory();

	/***************************************************************************
	 * Constructs a new instance.
	 * @param arguments The list of arguments supplied to this function.
	 * @throws NamedFunction.InvalidNumberOfArguments If the number of arguments
	 * is invalid for this function.
	 ***************************************************************************
	 */
	public XNodeFunction(List arguments) throws InvalidNumberOfArguments
	{
		super(FACTORY,arguments);
		// One or two arguments are accepted, and any other count throws here at construction.
		checkArgumentCount(1,2);
	}

	/***************************************************************************
	 * @see NamedFunction#evaluate
	 ***************************************************************************
	 */
	@Override
	public final Object evaluate()throws HierarchicalId.ExNotHierarchicalId,
		XmlDocType.ExInvalid,FunctionErrorException,
		MissingElementContextException,XmlDoc.ExInvalidPathSyntax,
		XmlDoc.ExParseError,ExSyntaxError,XPath.ExInvalid,ParseException,
		ParserConfigurationException,SAXException
	{
		// An unresolved path gives null, the same value as a path that selects no node, so callers
		// cannot tell the two apart.
		NodePath np = Util.resolvePath(this);
		if (np == null) return null;

		// Only one node is taken from the selection, so when a path matches several nodes this
		// returns just the node that selectNode gives back.
		return np.m_node.selectNode(np.m_path);
	}
}
