package archive;

/** An object that returns null as its name. */
public final class NullComparable implements Comparable {

	public final String getName()
	{ return null; }
	
	@Override public final String toString()
	{ return getName(); }
	
	@Override public final int compareTo(Object obj) {
		// Always throws NullPointerException, because getName returns null.
		return ((NullComparable)obj).getName().compareTo(getName());
	}
}
