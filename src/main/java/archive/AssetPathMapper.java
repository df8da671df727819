/*
 * Maps an XML element to a path by prefixing its value with the source iterator's namespace and a
 * slash.
 */
package archive;

final class AssetPathMapper implements Evaluator
{
	private AssetIterator source;
	
	AssetPathMapper(AssetIterator source)
	{
		this.source = source;
	}

	@Override
	public final Object evaluate(Object object)
	{	
		XmlElement element = (XmlElement)object;
		return this.source.namespace + "/" + element.getValueAs(null);
	}
}
