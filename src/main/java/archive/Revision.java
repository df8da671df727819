/*
 * Holds a revision's owner type, size, version number and target type; Entry reads the
 * package-private owner and size directly.
 */
package archive;

public final class Revision {

	public Revision (MimeType owner, long size, int version, MimeType target) {
		this.owner = owner;
		this.size = size;
		this.version = version;
		this.target = target;
	}

	MimeType owner;
	public MimeType target;
	long size;

	public int    version;
}
