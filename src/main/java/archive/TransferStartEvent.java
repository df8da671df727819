package archive;

/**
 * Type 1; pushes index as the panel state and sets the total.
 */
final class TransferStartEvent extends Sample
{
	/**
	 * The state pushed onto the panel's stack.
	 */
	int index;

	/**
	 * The total size of the transfer.
	 */
	long position;
	
	public TransferStartEvent(int index, long position)
	{
		super(1);
		this.index = index;
		this.position = position;
	}
}
