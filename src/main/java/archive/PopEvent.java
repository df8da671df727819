package archive;

/**
 * Type 4; ignored when the panel's stack is already empty.
 */
public final class PopEvent extends Sample
{
	/**
	 * Creates a POP <code>Sample</code>, which removes the current
	 * state from the transfer progress panel's stack.
	 */
	public PopEvent()
	{
		super(4);
	}
}
