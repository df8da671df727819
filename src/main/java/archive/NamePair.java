/*
 * Holds two public, mutable strings set together by the constructor.
 */
package archive;

/** A pair of strings. */
public final class NamePair {
	
	public String first;
	public String second;
	
	public NamePair(String first, String second) {
		this.first = first;
		this.second = second;
	}
};
