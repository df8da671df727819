/*
 * Immutable string key-value pair, ordered by key alone for sorting.
 */
package archive;

/**
 * A key value pair, sortable by key.
 */
public final class HeaderEntry implements Comparable {
    private String key;
    private String value;
	public HeaderEntry() { key = null; value = null; }
    public HeaderEntry(String name, String value)
    {
	key = name;
	this.value = value;
    }

    @Override
    public final int compareTo(Object obj) {
	HeaderEntry other = (HeaderEntry) obj;
	// Null keys sort before all others and two null keys are equal; the value never affects the
	// order.
	return key == null? (other.key == null? 0: -1): 
	    other.key == null? 1: key.compareTo(other.key);
    }
     
    @Override
    public final String toString()
    {
	return key +
	"=" +
	value;  
    }


    public final String getKey() { return key; }

    public final String getValue() { return value; }  

}
