/*
 * Immutable record of a failure's message, detail and severity. The shorter constructors chain to
 * the full one, defaulting the detail to the message and the severity to ERROR.
 */
package arc.exception;

public final class FailureInfo {

	public enum Severity {
		DEBUG, OK, INFO, NOTIFY, WARN, ERROR, FATAL_ERROR	
	}

	public final String message;
	public final String detail;
	public final FailureInfo.Severity severity;
	
	public FailureInfo(String message) {
		this(message, message);
	}
	
	public FailureInfo(String message, String detail) {
		this(message, detail, FailureInfo.Severity.ERROR);
	}
	
	public FailureInfo(String message, String detail, FailureInfo.Severity severity) {
		this.message = message;
		this.detail = detail;
		this.severity = severity;
	}

}
