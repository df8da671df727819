/*
 * Mutable record for an archived item: id, key, path, source type, name, title, kind element,
 * revision and hidden flag. Helpers read size and source through the revision rather than from the
 * entry's own fields.
 */
package archive;

public final class Entry {
	public long    id;
	public String  key;
	public String  path;
	public MimeType source;
	public String  name;
	public String  title;

	public XmlElement kind;

	public Revision revision;

	public boolean hidden;

	public Entry () {
		// The value -1 is set by every constructor except the full one, which takes the id as an
		// argument.
		this.id = -1;
	}

	public Entry (String title) {
		this.title = title;
		this.id = -1;
	}

	/**
	 * The entry is hidden as the hidden argument says, and id is set to -1.
	 */
	public Entry (String key, boolean hidden) {
		this.key = key;
		this.hidden = hidden;
		this.id = -1;
	}

	/**
	 * Name and hidden keep their defaults, null and false.
	 */
	public Entry (long id, String title, MimeType source, String path, String key, Revision r, XmlElement kind) {
		this.key = key;
		this.path = path;
		this.source = source;
		this.kind = kind;
		this.title = title;
		this.revision = r;
		this.id = id;
	}

	public final boolean hasRevision () {
		return this.revision != null ? true : false;
	}

	/**
	 * Returns the revision's owner, not the source field, and null when there is no revision.
	 */
	public final MimeType getSource () {
		if(this.revision == null)
			return null;

		return this.revision.owner;
	}

	public final boolean isVisible () {
		return this.hidden == false ? true : false;
	}

	/**
	 * Returns 0 when there is no revision, so a missing revision and an empty file give the same
	 * size.
	 */
	public final long getSize () {
		if(this.revision == null)
			return 0;

		return this.revision.size;
	}

	@Override
	public final boolean equals (Object obj) {
		if(obj instanceof Entry) {
			return ((Entry) obj).name == this.name;
		}
		return false;
	}
}
