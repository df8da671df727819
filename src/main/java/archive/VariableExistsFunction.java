/*
 * Reports whether a name, given as the text of the single argument, is present in the current
 * variable scope, returning a Boolean.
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

public final class VariableExistsFunction extends NamedFunction {
	public static final FunctionDescriptor factory = new VariableExistsFactory();


	public VariableExistsFunction(List<Expression> arguments) throws InvalidNumberOfArguments {
		super(factory, arguments);
		checkArgumentCount(1, 1);
	}

	@Override
	public final Object evaluate() throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, FunctionErrorException, MissingElementContextException, XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, ExSyntaxError, XPath.ExInvalid, ParseException, ParserConfigurationException, SAXException {
		final VariableScope variables;
		// With no current scope the answer is false, and the argument is never evaluated.
		if ((variables = VariableScope.current()) == null)
			return false;
		// The argument is converted with toString, so a numeric argument 5 looks up the name "5".
		return variables.has(evaluateArgument(0).toString());
	}
}
