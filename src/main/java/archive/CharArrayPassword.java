package archive;

/**
 * This is a password source that returns a fixed password.
 */
public final class CharArrayPassword implements PasswordSource {

    /**
     * The password.
     */
    private final char[] password;

    /**
     * Creates a new CharArrayPassword that returns a fixed password.
     *
     * @param password The password.
     */
    public CharArrayPassword(char[] password) {
        // The caller's array is copied, so changes the caller makes later do not affect the stored
        // password.
        this.password = Util.copyChars(password);
    }

    /**
     * Returns a copy of the password.
     *
     * @return A copy of the password.
     */
    @Override
    public final char[] getPassword() {
        // Each call returns a fresh copy, so a caller that clears the result does not erase the
        // stored password.
        return Util.copyChars(password);
    }
}
