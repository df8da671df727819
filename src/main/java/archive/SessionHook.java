package archive;

/**
 * Adds elements of its own to the arguments of every logon request.
 */
public interface SessionHook {
	/**
	 * Returns nothing, so any additions must be made on args itself.
	 */
	void decorate(XmlSource args);
}
