package arc.exception;

/**
 * Thrown when a running operation stops because it was asked to abort.
 */
public class AbortedException extends RuntimeException {

	/**
	 * Unchecked, so it can pass through methods that declare no exceptions.
	 */
	public AbortedException() {
		super("Aborted");
	}
}
