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
 * An expression function that checks whether a path selects a node.
 */
public final class XExistsFunction extends NamedFunction
{
	/** The factory used to create instances of this class. **/
	public static final FunctionDescriptor FACTORY = new XExistsFactory();

	/***************************************************************************
	 * Constructs a new instance.
	 * @param arguments The list of arguments supplied to this function.
	 * @throws NamedFunction.InvalidNumberOfArguments If the number of arguments
	 * is invalid for this function.
	 ***************************************************************************
	 */
	public XExistsFunction(List arguments) throws InvalidNumberOfArguments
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
		// When the path cannot be resolved the result is null, not false, so callers see three
		// outcomes: true, false or null.
		NodePath np = Util.resolvePath(this);
		if (np == null) return null;

		AbstractAttribute n = np.m_node.selectNode(np.m_path);
		// Only whether a node was found matters here, and the node itself is dropped.
		return n != null;
	}
}
