package archive;

import arc.export.matching.ObjectRefCompiler;
import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.util.List;
import java.util.Vector;

/**
 * Matches when the MIME type of the first entry's source equals one of a set of types. The
 * constructor fills that set with just the one type built from expression. useChildValue chooses
 * getSource() over the source field. A missing type never matches.
 */
public final class ValueSetMatcher extends Step
{
	private List values;

	private boolean useChildValue;
	
	
	public ValueSetMatcher(String name, String expression, boolean useChildValue)
	{
		super(null);
		this.useChildValue = useChildValue;
		
		values = new Vector(1);
		values.add(new SimpleMimeType(expression));
	}
	
	
	@Override
	public final boolean evaluate(ObjectRefCompiler eval, AssetSelection result) throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid
	{
		Entry node = result.get(0);
		MimeType refType;
		
		if (useChildValue == true)
			refType = node.getSource();
		else
			refType = node.source;
		
		if (refType == null)
			return false;

		for (int i = 0; i < values.size(); ++i)
		{
			// refType is the receiver, so a match depends on its equals accepting the
			// SimpleMimeType held in the list.
			if (refType.equals(values.get(i)) == true)
				return true;
		}
		
		return false;
	}
}
