/*
 * Combines child steps with a logical AND. evaluate runs each Step in list order against the same
 * evaluator and selection, and stops at the first one that returns false. An empty list therefore
 * yields true. Children after the first failure are never run. Any exception a child throws
 * propagates unchanged and ends the evaluation.
 */
package archive;

import arc.dtype.HierarchicalId;
import arc.dtype.XmlDocType;
import arc.export.matching.ObjectRefCompiler;
import arc.function.ExSyntaxError;
import arc.function.FunctionErrorException;
import arc.function.MissingElementContextException;
import arc.function.NamedFunction;
import arc.xml.XmlDoc;
import arc.xml.xpath.XPath;

import java.text.ParseException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public final class AndMatcher extends Step
{
	private List matchers;
	

	public AndMatcher(String name, List matchers)
	{
		// The name argument is ignored, and the superclass receives null.
		super(null);
		
		this.matchers = matchers;
	}

	
	@Override
	public final boolean evaluate(ObjectRefCompiler eval, AssetSelection result) throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, ExSyntaxError, FunctionErrorException, MissingElementContextException, NamedFunction.InvalidNumberOfArguments, XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, arc.xml.xpath.ExSyntaxError, XPath.ExInvalid, ParseException, ParserConfigurationException, SAXException
	{
		for (int i = 0; i < matchers.size(); ++i)
		{
			// Every list element must be a Step; any other element throws ClassCastException when
			// the loop reaches it.
			Step matcher = (Step)matchers.get(i);
			if (matcher.evaluate(eval, result) == false)
				return false;
		}
		
		return true;
	}
}
