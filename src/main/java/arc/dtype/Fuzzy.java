package arc.dtype;

/**
 * Extended Boolean type.
 * Value can be converted from a Java boolean.
 */

public enum Fuzzy
{
    YES,
    NO,
    MAYBE,
    UNKNOWN;

    /**
     * Instantiate a Fuzzy boolean from a Java boolean.
     */

    public static Fuzzy of(boolean yes)
    {
	return yes ? YES : NO;
    }

    /**
     * Predicate.
     * @return <code>true</code> if this is YES, else <code>false</code>
     */

    public final boolean isYes()
    {
	// UNKNOWN and MAYBE both give false, the same as NO.
	return equals(YES);
    }

    /**
     * True for MAYBE and UNKNOWN, false for YES and NO.
     */
    public final boolean isUncertain()
    {
	switch (this) {
	case MAYBE:
	case UNKNOWN:
	    return true;
	default:
	    return false;
	}
    }
}
