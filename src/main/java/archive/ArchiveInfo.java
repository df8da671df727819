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

	public ArchiveAttributes attributes = null;

	public ArchiveXmlWriter config = null;

	public XmlElement digest = null;

	/**
	 * Unset fields stay null and size stays -1.
	 */
	public Date    created = null;
	public Date    modified = null;

	public List    entries = null;

	public long size = -1;

	/**
	 * False for null or empty entries.
	 */
	public final boolean hasEntries () {
		return Util.isEmpty (this.entries) ? false : true;
	}
}
