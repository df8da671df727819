/*
 * Turns one asset element of a query reply into an Entry; the iterator uses it to map each page of
 * results. A missing @id becomes -1.
 */
package archive;

import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

final class AssetNodeMapper implements Evaluator {

    private AssetIterator iterator;

    AssetNodeMapper(AssetIterator ai)
    {
        this.iterator = ai;
    }

    @Override
    public Object evaluate(Object o) throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid
    {
        XmlElement asset = (XmlElement) o;

        // construct the entry
        long id = asset.selectLongOr("@id", -1);
        String name = asset.selectText("name");
        String path = asset.selectText("path");
        String namespace = asset.selectText("namespace");

        // Assets without a type get content/unknown.
        String stype = asset.selectStringOr("type", "content/unknown");
        SimpleMimeType t = new SimpleMimeType(stype);

        ServerConnection scon = this.iterator.connection;

        // The content revision is built with the iterator's connection and its shared cache.
        Revision content = TextUtil.revisionFrom(scon, this.iterator.cache, asset.selectElement("content", false));
        return new Entry(id, name, t, namespace, path, content, asset);

    }

}
