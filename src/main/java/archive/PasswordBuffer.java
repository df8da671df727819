package archive;

/** Delivers a password held in a char array. */ 
public final class PasswordBuffer implements PasswordSource {

	private char[] pass;
	
	/**
	 * The array is kept as given, not copied; changes the caller makes show through.
	 */
	public PasswordBuffer(char[] passwd) {
		this.pass = passwd;
	}

	@Override public final char[] getPassword() {
		return pass;
	}

}
