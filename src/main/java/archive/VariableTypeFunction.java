/*
 * Gives the simple class name of a variable's value in the current scope, looked up by the text of
 * the single argument.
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

public final class VariableTypeFunction extends NamedFunction {
	public static final FunctionDescriptor factory = new VariableTypeFactory();


	public VariableTypeFunction(List<Expression> arguments) throws InvalidNumberOfArguments {
		super(factory, arguments);
		checkArgumentCount(1, 1);
	}

	@Override
	public final Object evaluate() throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, FunctionErrorException, MissingElementContextException, XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, ExSyntaxError, XPath.ExInvalid, ParseException, ParserConfigurationException, SAXException {
		final VariableScope variables;
		// A missing scope and a lookup that finds nothing both give null, so the return value
		// cannot tell the two cases apart.
		if ((variables = VariableScope.current()) == null)
			return null;
		final Object result;
		// For example, a String value yields "String" and an ArrayList yields "ArrayList", because
		// getSimpleName drops the package prefix.
		if ((result = variables.lookup(evaluateArgument(0).toString(), false)) == null)
			return null;
		else
			return result.getClass().getSimpleName();
	}
}
