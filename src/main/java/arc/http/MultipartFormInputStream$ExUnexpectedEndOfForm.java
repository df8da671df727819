package arc.http;

/**
 * The form ended before the attachment was complete.
 */
@SuppressWarnings("serial")
public class MultipartFormInputStream$ExUnexpectedEndOfForm extends Exception {
	/**
	 * Raised when the form data ends before the attachment is complete.
	 */
	public MultipartFormInputStream$ExUnexpectedEndOfForm() {
		super("Incomplete form attachment.");
	}
}
