/*
 * SimpleMimeType variant that also carries a link name, set once at construction and read through
 * getLinkName.
 */
package archive;

public final class NamedLink extends SimpleMimeType {

	private String linkName;

	public NamedLink (String name, String link) {
		super (name);
		this.linkName = link;
	}

	public final String getLinkName () {
		return this.linkName;
	}
}
