/*
 * Tests whether the text of the first argument fully matches the second argument, taken as a Java
 * regular expression. The pattern is evaluated only after the sample is known to be non-null.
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

public final class MatchesFunction extends NamedFunction {
	public static final FunctionDescriptor factory = new MatchesFactory();


	public MatchesFunction(List<Expression> arguments) throws InvalidNumberOfArguments {
		super(factory, arguments);
		checkArgumentCount(2, 2);
	}

	@Override
	public final Object evaluate() throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, FunctionErrorException, MissingElementContextException, XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, ExSyntaxError, XPath.ExInvalid, ParseException, ParserConfigurationException, SAXException {
		final Object
				sample;
		// A null sample counts as a match and returns true without evaluating the pattern.
		if ((sample = evaluateArgument(0)) == null)
			return true;
		final Object pattern;
		// A null pattern gives null rather than a Boolean.
		if ((pattern = evaluateArgument(1)) == null)
			return null;
		// String.matches needs the whole text to match. For example, "abc" against "a.c" is true,
		// while "abcd" against "a.c" is false.
		return sample.toString().matches(pattern.toString());
	}
}
