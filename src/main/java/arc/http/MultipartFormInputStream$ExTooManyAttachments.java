package arc.http;

/**
 * Only one attachment is supported in a multipart form.
 */
@SuppressWarnings("serial")
public class MultipartFormInputStream$ExTooManyAttachments extends Exception {
	/**
	 * Raised when a multipart form holds more than one file attachment.
	 */
	public MultipartFormInputStream$ExTooManyAttachments() {
		super("Form attachments only support one (1) file attachment.");
	}
}
