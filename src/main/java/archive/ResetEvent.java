package archive;

/**
 * Type 5; clears the label and sets both counters to -1, hiding the display.
 */
public final class ResetEvent extends Sample
{
	/**
	 * Creates a RESET <code>Sample</code> for the transaction.
	 */
	public ResetEvent()
	{
		super(5);
	}
}
