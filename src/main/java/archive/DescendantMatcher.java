/*
 * Wraps a child step and applies it to the entries reached from a hidden entry. evaluate takes the
 * first entry of the selection. Only when that entry is hidden does it walk an AssetIterator built
 * from it, evaluating the child against the cursor and returning true at the first success.
 * Visible entries, and hidden ones where no child evaluation succeeds, give false.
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

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public final class DescendantMatcher extends BoolStep
{
	private Step matcher;
	

	public DescendantMatcher(String name, Step matcher)
	{
		// The name argument is ignored, and the superclass receives null.
		super(null);
		
		this.matcher = matcher;
	}

	
	@Override
	public final boolean evaluate(ObjectRefCompiler eval, AssetSelection result) throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, ExSyntaxError, FunctionErrorException, MissingElementContextException, NamedFunction.InvalidNumberOfArguments, XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, arc.xml.xpath.ExSyntaxError, XPath.ExInvalid, ParseException, ParserConfigurationException, SAXException
	{
		// get(0) must return an entry, because a null entry makes the hidden check throw
		// NullPointerException.
		Entry node = result.get(0);
		if (node.hidden == true)
		{
			AssetIterator refCursor = new AssetIterator(node);
			while (refCursor.hasMore())
			{
				// The child is evaluated against the cursor itself as its AssetSelection, not
				// against the original selection.
				if (matcher.evaluate(eval, refCursor))
					return true;
				
				// The returned entry is discarded, so the loop can only end if current() moves the
				// cursor forward.
				refCursor.current();
			}
		}
		
		return false;
	}
}
