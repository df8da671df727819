package archive;

/**
 * Selection of at most one node, whose size is always 1.
 */
public final class SingleNodeSet implements AssetSelection, Cloneable
{
	private Entry node;
	

	public SingleNodeSet(Entry node)
	{
		this.node = node;
	}
	

	@Override
	public final boolean hasMore()
	{
		if (node == null)
			return false;

		return true;
	}

	
	@Override
	public final Entry current()
	{
		if (node == null)
			return null;
		
		Entry result = node;
		node = null;
		return result;
	}
	

	@Override
	public final Entry get(int nodeIndex)
	{
		if (nodeIndex == 0)
			return node;
		else
			return null;
	}
	
	
	@Override
	public final Object clone() throws CloneNotSupportedException
	{
		// Shallow copy: the clone shares the same node reference.
		return super.clone();
	}
	
	
	@Override
	public final long getCount()
	{
		return 1;
	}
	

	@Override
	public final long getSize()
	{
		// The byte size of the node, as the other selections give; none once the node is taken.
		return node == null ? 0 : node.getSize();
	}
}
