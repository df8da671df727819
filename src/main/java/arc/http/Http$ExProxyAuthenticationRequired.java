/*
 * HTTP error fixed at status 407, carrying the given reason and no extra message.
 */
package arc.http;

@SuppressWarnings("serial")
public class Http$ExProxyAuthenticationRequired extends Http$ExError {
	public Http$ExProxyAuthenticationRequired(String reason) {
		super(407, reason, null);
	}
}
