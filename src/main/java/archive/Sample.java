package archive;

/**
 * Base event whose type, 1 to 5, selects the branch in TransferProgressPanel.handle.
 */
public abstract class Sample
{
	int type;
	
	public Sample(int type)
	{
		this.type = type;
	}
	
	public int getType()
	{
		return this.type;
	}
}
