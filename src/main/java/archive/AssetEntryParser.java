/*
 * Turns one asset element of a query response into an Entry. It reads the id attribute (default
 * -1), the name, path and namespace, and the type (default "content/unknown"), then builds the
 * revision from the content element using the owning selection's server and pathMap.
 */
package archive;

import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

final class AssetEntryParser implements Evaluator
{
	private QuerySelection owner;
	
	AssetEntryParser(QuerySelection owner)
	{
		this.owner = owner;
	}

	@Override
	public final Object evaluate(Object object) throws XPath.ExInvalid, ExSyntaxError, XmlDoc.ExInvalidPathSyntax
	{
		XmlElement node = (XmlElement) object;
		
		long assetId = node.selectLongOr("@id", -1);
		String assetName = node.selectText("name");
		String assetPath = node.selectText("path");
		String assetNamespace = node.selectText("namespace");
		String mimeType = node.selectStringOr("type", "content/unknown");
		
		SimpleMimeType type = new SimpleMimeType(mimeType);
		Revision revision = TextUtil.revisionFrom(this.owner.server, this.owner.pathMap, node.selectElement("content", false));
		// An empty name gets a placeholder, e.g. id 42 gives "__asset__42".
		if (Util.isEmpty(assetName))
		{
			assetName = "__asset__" + assetId;
		}
		
		return new Entry(assetId, assetName, type, assetNamespace, assetPath, revision, node);
	}
}
