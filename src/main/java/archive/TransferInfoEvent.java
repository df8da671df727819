package archive;

/**
 * An event that sets the label, the transferred amount and the total
 * shown by the <code>TransferProgressPanel</code>.
 */
public final class TransferInfoEvent extends Sample
{
	/**
	 * The transfer operation in progress.
	 */
	String label;
	
	/**
	 * The amount of data transferred.
	 */
	long initial;
	
	/**
	 * The total amount of data to transfer.
	 */
	long total;

	/**
	 * Type 3; overwrites the label and both counts and clears the rate unit, leaving the pushed
	 * state unchanged.
	 */
	public TransferInfoEvent(String label, long initial, long total)
	{
		super(3);

		this.label = label;
		this.initial = initial;
		this.total = total;
	}
}
