package archive;

/** Delivers a hardcoded password for use with the key store. */
public final class DefaultPassword implements PasswordSource {

	/**
	 * The same shared array is returned to every caller.
	 */
	private static final char[] DEFAULT_CHARS = new char[] { 'z' };
	
	@Override
	public final char[] getPassword() {
		return DEFAULT_CHARS;
	}
}
