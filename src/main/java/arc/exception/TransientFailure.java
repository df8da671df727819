package arc.exception;

/**
 * Indicates a failure that is likely temporary.
 */
public class TransientFailure extends Throwable {

	public TransientFailure(Throwable cause) {
		// Only the cause's message is kept, and a null cause throws here.
		super("Transient failure: " + cause.getMessage());
	}
}
