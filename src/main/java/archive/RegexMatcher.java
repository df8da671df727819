/*
 * Step that matches the title of the selection's first entry against a regular expression, then
 * filters by the visibility mode. The whole title must match, not just a substring of it. Mode 1
 * keeps only visible entries, mode 2 only hidden ones, and any other mode keeps all.
 */
package archive;

import arc.export.matching.ObjectRefCompiler;
import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RegexMatcher extends Step
{
	/* The regular expression to match content against */
	private String regex;
	
	/* Controls which nodes to filter by their visibility */
	private int mode;
	
	/* Declares the matching as case insensitive */
	public boolean ignoreCase;
	

	public RegexMatcher(String name, int flags, String expression)
	{
		// The name argument is ignored, and the superclass receives null.
		super(null);
		this.mode = flags;
		
		this.regex = expression;
		this.ignoreCase = false;
	}

	
	@Override
	public final boolean evaluate(ObjectRefCompiler eval, AssetSelection result) throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid
	{
		Entry node = result.get(0);
		String title = node.title;
		Pattern matchExpression;
		Matcher matcher;
		
		// The pattern is compiled on every call. A change to ignoreCase after construction
		// therefore applies at the next evaluate, and an invalid regex fails here with
		// PatternSyntaxException rather than at construction.
		if ( ignoreCase == true )
			matchExpression = Pattern . compile ( regex , Pattern . CASE_INSENSITIVE );
		else
			matchExpression = Pattern . compile ( regex );

		// A null title makes Pattern.matcher throw NullPointerException.
		matcher = matchExpression . matcher(title);
		// matches() requires a full match, so regex "ab" rejects the title "abc".
		if ( matcher . matches() == false )
			return false;

		// The visibility filter runs only after the title has matched. A mode-1 step on a hidden
		// entry with a matching title returns false.
		if (mode == 1)
		{
			if (node.isVisible() == true)
				return true;
		}
		else if (mode == 2)
		{
			if (node.hidden == true)
				return true;
		}
		else
			return true;
		
		return false;
	}
}
