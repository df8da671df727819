package arc.http;

/**
 * An HTTP error, with its result code and reason.
 */
@SuppressWarnings("serial")
public class Http$ExError extends Throwable {

	/**
	 * A null message gives the one-line form; otherwise the message follows on a new line.
	 */
	public Http$ExError(int resultCode, String reason, String message) {
		super(
			((message==null)
				?("HTTP error ("+resultCode+"): "+reason)
				:("HTTP error ("+resultCode+"): "+reason+"\n"+message)
			)
		);
	}

}
