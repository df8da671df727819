package archive;

/**
 * A secure identity token for server sessions, optionally bound to a domain.
 */
public class AuthTicket {
	/**
	 * The type is always "secure.identity", with or without a domain.
	 */
	public String getAuthType() {
		return "secure.identity";
	}
	public String getValue()   {
		return this.value;
	}
	public String getDomain()  {
		return this.domain;
	}
	String value;
	String domain;
	public AuthTicket(String value) {
		// The single-argument form leaves the domain null. Note the two-argument form takes the
		// domain first.
		this(null, value);
	}
	public AuthTicket(String domain, String value) {
		this.value  = value;
		this.domain = domain;
	}
}
