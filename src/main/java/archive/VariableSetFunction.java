/*
 * Stores the value of the second argument in the current scope, under the text of the first
 * argument, and returns that value.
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

public final class VariableSetFunction extends NamedFunction {
	public static final FunctionDescriptor factory = new VariableSetFactory();


	public VariableSetFunction(List<Expression> arguments) throws InvalidNumberOfArguments {
		super(factory, arguments);
		checkArgumentCount(2, 2);
	}

	@Override
	public final Object evaluate() throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, FunctionErrorException, MissingElementContextException, XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, ExSyntaxError, XPath.ExInvalid, ParseException, ParserConfigurationException, SAXException {
		final VariableScope variables;
		// With no current scope nothing is stored, neither argument is evaluated, and the result
		// is null.
		if ((variables = VariableScope.current()) == null)
			return null;
		variables.set(evaluateArgument(0).toString(), evaluateArgument(1));
		// The returned value comes from evaluating the second argument again after the store.
		return evaluateArgument(1);
	}
}
