package arc.exception;

/**
 * Unchecked exception wrapper class.
 */
public class WrappedException extends RuntimeException {

	/**
	 * Lets a checked exception pass through code that cannot declare it.
	 */
	public WrappedException(Throwable cause) {
		super(cause);
	}
}
