package archive;

/**
 * Matches any object whose string form equals the value given to the constructor.
 */
public final class ToStringMatcher
{
    private String value;

    public ToStringMatcher(String value) {
        super();
        this.value = value;
    }

    /**
     * Compares against the string form of any object; hashCode is not overridden.
     */
    @Override
    public final boolean equals(Object value)
    {
        return Util.matches(this.value, value == null ? null : value.toString());
    }
}
