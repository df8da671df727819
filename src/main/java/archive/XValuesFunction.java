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
 * An expression function that returns the values selected by a path.
 */
public final class XValuesFunction extends NamedFunction
{
	/** The factory used to create instances of this class. **/
	public static final FunctionDescriptor FACTORY = new XValuesFactory();

	/***************************************************************************
	 * Constructs a new instance.
	 * @param arguments The list of arguments supplied to this function.
	 * @throws NamedFunction.InvalidNumberOfArguments If the number of arguments
	 * is invalid for this function.
	 ***************************************************************************
	 */
	public XValuesFunction(List arguments) throws InvalidNumberOfArguments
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
		// An unresolved path yields null rather than an empty list, so callers must handle both
		// null and an empty result.
		NodePath np = Util.resolvePath(this);
		if (np == null) return null;

		// This returns one value per match, unlike the single-value function, which returns the
		// text of one match.
		List result = (List) np.m_node.selectValues(np.m_path);
		return result;
	}
}
