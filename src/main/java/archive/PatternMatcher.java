package archive;

/**
 * A {@link #matches} contract on a pattern matching
 */
public interface PatternMatcher {

    /**
     * Matches a string value against the pattern of this matcher.
     *
     * @param aTo - the string to match.
     *
     * @return Returns <code>true</code> iff the matching between the
     *      pattern and the given string is successful.
     */
    public boolean matches(String aTo);

}
