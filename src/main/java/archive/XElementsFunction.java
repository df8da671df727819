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
 * An expression function that returns the elements selected by a path.
 */
public final class XElementsFunction extends NamedFunction
{
	/** The factory used to create instances of this class. **/
	public static final FunctionDescriptor FACTORY = new XElementsFactory();

	/***************************************************************************
	 * Constructs a new instance.
	 * @param arguments The list of arguments supplied to this function.
	 * @throws NamedFunction.InvalidNumberOfArguments If the number of arguments
	 * is invalid for this function.
	 ***************************************************************************
	 */
	public XElementsFunction(List arguments) throws InvalidNumberOfArguments
	{
		// The factory must be passed before the argument count is checked, since the base class is
		// built from both.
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
		// A null result from resolving the path means there is nothing to select from, and then
		// the function yields null instead of a list.
		NodePath np = Util.resolvePath(this);
		if (np == null) return null;

		// The raw list from the selection is returned as it is, so a path matching nothing gives
		// whatever that selection returns for no match.
		return np.m_node.selectElements(np.m_path);
	}
}
