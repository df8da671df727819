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
 * An expression function that returns the value selected by a path.
 */
public final class XValueFunction extends NamedFunction
{
	/** The factory used to create instances of this class. **/
	public static final FunctionDescriptor FACTORY = new XValueFactory();

	/***************************************************************************
	 * Constructs a new instance.
	 * @param arguments The list of arguments supplied to this function.
	 * @throws NamedFunction.InvalidNumberOfArguments If the number of arguments
	 * is invalid for this function.
	 ***************************************************************************
	 */
	public XValueFunction(List arguments) throws InvalidNumberOfArguments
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
		// When the path cannot be resolved the result is null, and the text selection is never
		// attempted.
		NodePath np = Util.resolvePath(this);
		if (np == null) return null;

		// Only the text of the selection is returned, not the node, so the result can be used
		// directly as a value.
		return np.m_node.selectText(np.m_path);
	}
}
