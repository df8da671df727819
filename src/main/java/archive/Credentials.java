package archive;

/**
 * What a logon presents: domain, user and password, or an application token.
 */
public final class Credentials {
	public String application;
	public String domain;
	public String user;
	public String password;
	public String token;
	/**
	 * The token, when the logon is by token; shown in place of the user name.
	 */
	public String identity;

	/**
	 * A password logon leaves token and identity null.
	 */
	public Credentials(String application, String domain, String user, String password) {
		this.application = application;
		this.domain = domain;
		this.user = user;
		this.password = password;
	}

	public Credentials(String application, String token) {
		this.application = application;
		this.token = token;
		// The token doubles as the identity shown in place of a user name.
		this.identity = token;
	}

	/**
	 * Copies every field, so the copy keeps the same logon kind and identity.
	 */
	public Credentials(Credentials c) {
		this.application = c.application;
		this.domain = c.domain;
		this.user = c.user;
		this.password = c.password;
		this.token = c.token;
		this.identity = c.identity;
	}
}
