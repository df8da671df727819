/*
 * Matches the first entry of the selection by the version of its revision. Entries without a
 * revision never match. A nodeType of 6 accepts any revision. Values 1 to 5 accept only a revision
 * whose version equals nodeType. For 3, the revision's target must also equal expected when one
 * was given. Any other nodeType matches nothing.
 */
package archive;

import arc.export.matching.ObjectRefCompiler;
import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

public final class NodeTypeMatcher extends Step
{
	private int nodeType;
	
	private MimeType expected;
	
	
	public NodeTypeMatcher(String name, int nodeType, String expected)
	{
		super(null);
		this.nodeType = nodeType;
		// An empty expected string leaves expected null, which turns off the target check for type
		// 3.
		this.expected = Util.isEmpty(expected) ? null :  new SimpleMimeType(expected);
	}
	
	
	@Override
	public final boolean evaluate(ObjectRefCompiler eval, AssetSelection result) throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid
	{
		Entry node = result.get(0);
		Revision rev;
		if ((rev = node.revision) == null)
			return false;

		// This check comes before the version tests, so type 6 matches every entry that has a
		// revision, whatever its version.
		if (nodeType == 6)
			return true;

		if (nodeType == 1)
		{
			if (rev.version == 1)
				return true;
		}
		else if (nodeType == 2)
		{
			if (rev.version == 2)
				return true;
		}
		else if (nodeType == 3)
		{
			if (rev.version == 3)
			{
				// Example: nodeType 3 with expected "text/plain" rejects a version-3 revision
				// whose target is another type, but with no expected any version-3 revision
				// passes.
				if (expected != null)
				{
					if ( expected.equals(rev.target) == false )
					{
						return false;
					}
				}
				
				return true;
			}
		}
		else if (nodeType == 4)
		{
			if (rev.version == 4)
				return true;
		}
		else if (nodeType == 5)
		{
			if (rev.version == 5)
				return true;
		}

		return false;
	}
}
