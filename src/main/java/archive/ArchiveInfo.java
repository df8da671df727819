/*
 * Plain holder for an archive's descriptive metadata: name, author, version, check-sum schema, XML
 * settings, digest, timestamps, entry list and size. A copy constructor duplicates it field by
 * field, and hasEntries tests the entry list through Util.isEmpty.
 */
package archive;

import java.util.Date;
import java.util.List;

/**
 * Collects metadata about an archive
 */
public final class ArchiveInfo {

	public String name = null;
	public String comment = null;
	public String author = null;
	public String version = null;

	public FileChecksum schema = null;

	public ArchiveXmlWriter config = null;

	public XmlElement digest = null;

	public Date    created = null;
	public Date    modified = null;

	public List    entries = null;

	/**
	 * Starts at -1 rather than 0 until a size is assigned.
	 */
	public long size = -1;

	public ArchiveInfo () {
	}

	/**
	 * A copy of info; the entries list is shared.
	 */
	public ArchiveInfo (ArchiveInfo info) {
		this.name = info.name;
		this.comment = info.comment;
		this.author = info.author;
		this.version = info.version;
		// The other reference fields, schema, config, digest and the two Date objects, are
		// likewise shared rather than duplicated, so mutating a Date through one copy shows in the
		// other.
		this.schema = info.schema;
		this.config = info.config;
		this.digest = info.digest;
		this.created = info.created;
		this.modified = info.modified;
		this.entries = info.entries;
		this.size = info.size;
	}

	public final boolean hasEntries () {
		return Util.isEmpty (this.entries) ? false : true;
	}
}
