package arc.exception;

import java.io.IOException;

/**
 * An {@link IOException} that is temporary in nature.
 */
public class TransientIOFailure extends IOException {

	public TransientIOFailure(String msg, Throwable cause) {
		// The prefix marks the failure as temporary in logs and messages.
		super("Transient I/O failure: " + msg, cause);
	}

	public TransientIOFailure(String msg) {
		super("Transient I/O failure: " + msg);
	}
}
