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
	public final boolean hasNode()
	{
		if (node == null)
			return false;

		return true;
	}

	
	@Override
	public final Entry takeNode()
	{
		if (node == null)
			return null;
		
		Entry result = node;
		node = null;
		return result;
	}
	

	@Override
	public final Entry getNode(int nodeIndex)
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
	public final long size()
	{
		return 1;
	}
	

	@Override
	public final long length()
	{
		// Throws NullPointerException after the node has been taken.
		return node.getSize();
	}
}
