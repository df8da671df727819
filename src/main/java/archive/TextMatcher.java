package archive;

/**
 * Matches a target string value against a specified pattern. Patterns are
 * simply strings
 *
 */
public final class TextMatcher implements PatternMatcher {

    /** The sequence of characters that we need to match against. */
    private String pattern;

    /** Iff true, then the match is case-sensitive. */
    private boolean caseSensitive;

    /**
     * Creates a case-sensitive matcher to identify occurrences of the
     * specified pattern in a string.
     *
     * @param pattern   The pattern to identify.
     */
    public TextMatcher(final String pattern) {
        // The public constructor can only make case-sensitive matchers; the case-insensitive form
        // is reachable only from inside this class.
        this(pattern, true);
    }

    /**
     * Creates a matcher to identify occurrences of the
     * specified pattern in a string.
     *
     * @param pattern   The pattern to identify.
     * @param caseSensitive - iff true, the comparison during {@link #matches}
     *    is case-sensitive.
     */
    private TextMatcher(final String pattern, final boolean caseSensitive) {
        this.pattern = pattern;
        this.caseSensitive = caseSensitive;
    }

    /**
     * Equality comparison.
     *
     * @param rvalue The other object to compare against.
     *
     * @return Iff the other object is of same class and has the same
     *     pattern then a <code>true</code> result is returned.
     */
    @Override
    public final boolean equals(final Object rvalue) {
        if (rvalue instanceof TextMatcher) {
            final TextMatcher that = (TextMatcher) rvalue;
            // Only the pattern is compared, so two matchers that differ in case sensitivity count
            // as equal. No hashCode is shown alongside this.
            return (this.pattern.equals(that.pattern));
        }
        return false;
    }

    /**
     * Matches a string against the pattern of this matcher.
     *
     * @param aTo - the String to match against the constructor's
     *   pattern.
     *
     * @return Iff the string matches the pattern, a <code>true</code>
     *    result is returned.
     */
    @Override
    public final boolean matches(final String aTo) {
        if (caseSensitive) {
            // This is an exact whole-string comparison, not a substring search; a null aTo throws
            // NullPointerException.
            return aTo.equals(pattern);
        }
        // Reached only when caseSensitive is false.
        return aTo.equalsIgnoreCase(pattern);
    }

    /**
     * Returns a readable description of this matcher.
     *
     * @return The pattern matched.
     */
    @Override
    public final String toString() {
        // Returns null if the matcher was built with a null pattern.
        return pattern;
    }

}
