package arc.dtype;

import java.util.StringTokenizer;

/**
 * Hierarchical identifier.
 * A hierarchical identifier is a sequence of one or more integer identifiers: 2.56.1.
 */

public class HierarchicalId
    implements Comparable
{
    private long[] parts;

    /**
     * Builds prefix plus one more part; e.g. prefix 2.56 with tail 1 gives 2.56.1. A null prefix
     * gives a single-part id.
     */
    private HierarchicalId(HierarchicalId prefix, long tail)
    {
	if (prefix == null) {
	    parts = new long[1];
	    parts[0] = tail;
	} else {
	    long[] prefixParts = prefix.parts;
	    parts = new long[prefixParts.length + 1];
	    for (int i = 0; i < prefixParts.length; i++) {
		parts[i] = prefixParts[i];
	    }
	    parts[parts.length-1] = tail;
	}
    }

    /**
     * Instantiation.
     * Clients must not modify the array.
     * @param sequence identifier parts; the array is not copied
     */

    public HierarchicalId(long[] sequence)
    {
	this.parts = sequence;
    }

    @Override
    public boolean equals(Object o)
    {
	if (o == null) {
	    return false;
	} else if (o instanceof HierarchicalId) {
	    HierarchicalId other = (HierarchicalId) o;
	    long[] ownParts = parts;
	    long[] otherParts = other.parts;
	    if (ownParts.length != otherParts.length) {
		return false;
	    }
	    for (int i = 0; i < ownParts.length; i++) {
		if (ownParts[i] != otherParts[i]) {
		    return false;
		}
	    }
	    return true;
	} else {
	    return false;
	}
    }

    @Override
    public int compareTo(Object obj)
    {
	HierarchicalId other = (HierarchicalId) obj;
	// Parts are compared in order up to the shorter length; if all are equal the shorter id sorts
	// first, e.g. 2.5 before 2.5.1.
	int length = (parts.length < other.parts.length) ?
	    parts.length :
	    other.parts.length;
	long[] ownParts = parts;
	long[] otherParts = other.parts;
	for (int i = 0; i < length; i++) {
	    if (ownParts[i] != otherParts[i]) {
		return ownParts[i] < otherParts[i] ?
		    -1 :
		    1;
	    }
	}
	return parts.length - other.parts.length;
    }

    @Override
    public int hashCode()
    {
	// The hash uses only the first part, so ids sharing it, e.g. 2.1 and 2.9, always collide. This
	// fails on an empty parts array.
	return (int) (parts[0] % ((long) Integer.MAX_VALUE));
    }

    @Override
    public String toString()
    {
	StringBuffer str = new StringBuffer();
	for (int i = 0; i < parts.length; i++) {
	    if (i > 0) {
		str.append('.');
	    }
	    str.append(parts[i]);
	}
	return str.toString();
    }

    /**
     * Check if a string qualifies as an identifier.
     * @return <code>true</code> if it does, else <code>false</code>
     */

    public static boolean isValid(String externalForm)
    {
	// Dots are returned as tokens so that doubled dots are caught; e.g. "1..2" fails on the second
	// dot.
	StringTokenizer tokens = new StringTokenizer(externalForm, ".", true);
	boolean foundExpectingDot = false;
	while (tokens.hasMoreTokens()) {
	    String atom = tokens.nextToken();
	    // A trailing dot, as in "1.", still passes this check, and an empty string is valid.
	    boolean isNum = ! atom.equals(".");
	    if (isNum) {
		if (! isAllDigits(atom)) {
		    return false;
		}
		foundExpectingDot = true;
	    } else {
		if (! foundExpectingDot) {
		    return false;
		}
		foundExpectingDot = false;
	    }
	}
	return true;
    }

    private static boolean isAllDigits(String str)
    {
	for (int i = 0; i < str.length(); i++) {
	    if (! Character.isDigit(str.charAt(i))) {
		return false;
	    }
	}
	return true;
    }

    /**
     * Convert a string to an identifier object.
     * Performs an inverse conversion than the <code>toString()</code> method of this class.
     * @param externalForm, string to convert
     * @return identifier, or <code>null</code> if the string is <code>null</code>
     * @throws HierarchicalId.ExNotHierarchicalId, if the string does not qualify
     * @see #toString()
     */

    public static HierarchicalId parse(String externalForm)
	throws
	HierarchicalId.ExNotHierarchicalId
    {
	if (externalForm == null) {
	    return null;
	}
	HierarchicalId id;
	// The null branch is never taken here because null returned earlier; a null from
	// parseUnchecked means a malformed string.
	if ((id = externalForm == null
	     ? null
	     : parseUnchecked(externalForm))
	    == null) {
	    throw new HierarchicalId.ExNotHierarchicalId(externalForm);
	}
	return id;
    }

    private static HierarchicalId parseUnchecked(String str)
    {
	int i = 0;
	// Only digits and dots are allowed; signs and spaces are rejected before Long.parseLong.
	while (i < str.length()) {
	    switch (str.charAt(i)) {
	    case ('.'):
	    case ('0'): case ('1'): case ('2'): case ('3'): case ('4'):
	    case ('5'): case ('6'): case ('7'): case ('8'): case ('9'):
		break;
	    default:
		return null;
	    }
	    i++;
	}
	
	HierarchicalId id = null;
	int dotPos;
	if ((dotPos = str.lastIndexOf('.')) != -1) {
	    // Recurses on the part before the last dot, so "2.56.1" builds 2, then 2.56, then 2.56.1.
	    // An empty segment or a value beyond long range fails Long.parseLong and gives null.
	    id = parseUnchecked(str.substring(0, dotPos));
	    if (id == null) {
		return null;
	    }
	    str = str.substring(dotPos +1);
	}
	long v;
	try {
	    v = Long.parseLong(str);
	} catch (Throwable _ignore) {
	    return null;
	}
	return new HierarchicalId(id, v);
    }

    /**
     * Identifier does not follow rules.
     */

    public static class ExNotHierarchicalId
        extends Throwable
    {
        public ExNotHierarchicalId(String str)
        {
    	// Extends Throwable, not Exception, so catch (Exception) does not catch it.
    	super("Expected hierarchical identifier of the form: N.N.N"
    	      + " - found: " + str);
        }
    }
}
