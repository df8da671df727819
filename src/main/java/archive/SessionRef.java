package archive;

/**
 * Holds a reference to a server session.
 */
public final class SessionRef {
	/**
	 * Fixed at construction. The holder never replaces the session.
	 */
	final ServerConnection session;

	public SessionRef(ServerConnection session) {
		this.session = session;
	}
}
