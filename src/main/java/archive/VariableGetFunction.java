/*
 * Reads a variable from the current scope by the text of the first argument. An optional second
 * argument gives the value to use when the lookup finds nothing.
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

public final class VariableGetFunction extends NamedFunction {
	public static final FunctionDescriptor factory = new VariableGetFactory();


	public VariableGetFunction(List<Expression> arguments) throws InvalidNumberOfArguments {
		super(factory, arguments);
		checkArgumentCount(1, 2);
	}

	@Override
	public final Object evaluate() throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, FunctionErrorException, MissingElementContextException, XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, ExSyntaxError, XPath.ExInvalid, ParseException, ParserConfigurationException, SAXException {
		final VariableScope variables;
		// Without a current scope the result is null even when a default is given, and neither
		// argument is evaluated.
		if ((variables = VariableScope.current()) == null)
			return null;
		// The default is evaluated before the lookup, whether or not it ends up being used.
		final Object defaultValue = mapArguments().size() == 2 ? evaluateArgument(1) : null;
		final Object result;
		// Any null lookup result falls back to the default. The default itself is null when only
		// one argument was given.
		if ((result = variables.lookup(evaluateArgument(0).toString(), false)) == null)
			return defaultValue;
		else
			return result;
	}
}
