/*
 * Holds a long start and end plus an enabled flag; either constructor leaves the other fields at
 * their defaults.
 */
package archive;

public final class Range2 {
	public long start;
	public long end;
	public boolean enabled = true;

	public Range2(boolean enabled) {
		this.enabled = enabled;
	}

	public Range2(long start, long end) {
		super();
		this.start = start;
		this.end = end;
	}
}
