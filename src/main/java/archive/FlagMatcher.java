/*
 * Step that matches when hasRevision() on the selection's first entry equals the configured flag.
 * With flag true it accepts entries that have a revision, and with false only those that do not.
 */
package archive;

import arc.export.matching.ObjectRefCompiler;
import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

public final class FlagMatcher extends Step
{
	private boolean flag;
	

	public FlagMatcher(String name, boolean flag)
	{
		super(null);
		this.flag = flag;
	}

	
	@Override
	public final boolean evaluate(ObjectRefCompiler eval, AssetSelection result) throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid
	{
		// The entry must not be null, or hasRevision() throws NullPointerException.
		Entry node = result.get(0);
		if (node.hasRevision() == flag)
			return true;

		return false;
	}
}
