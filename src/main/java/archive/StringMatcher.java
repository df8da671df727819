/*
 * Compares the whole title of the selection's first entry with a literal text, either exactly or
 * ignoring case. It then applies the visibility mode: 1 keeps visible entries, 2 keeps hidden
 * ones, and any other mode keeps all.
 */
package archive;

import arc.export.matching.ObjectRefCompiler;
import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

public final class StringMatcher extends Step
{
	/* The plaintext-pattern to match content against */
	private String text;
	
	/* Controls which nodes to filter by their visibility */
	private int mode;
	
	/* Declares the matching as case insensitive */
	public boolean ignoreCase;
	

	public StringMatcher(String name, int flags, String expression)
	{
		// The name argument is ignored, and the superclass receives null.
		super(null);
		this.mode = flags;
		
		this.text = expression;
		this.ignoreCase = false;
	}

	
	@Override
	public final boolean evaluate(ObjectRefCompiler eval, AssetSelection result) throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid
	{
		Entry node = result.get(0);
		String title = node.title;
		
		if (ignoreCase == true)
		{
			// text is the receiver, so a null title just fails the comparison instead of throwing.
			if (text.equalsIgnoreCase(title) == false)
				return false;
		}
		else
		{
			if (text . equals(title) == false)
				return false;
		}
		
		// The mode is checked only after the text matched, so a mode-2 step on a visible entry
		// returns false.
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
