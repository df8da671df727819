package archive;

/**
 * The generated entry whose content an attachment part writes.
 */
public final class AttachmentSource {
	public final OutputEntry entry;

	/**
	 * The entry is held as given; the part reads its content from this same entry.
	 */
	public AttachmentSource(OutputEntry entry) {
		this.entry = entry;
	}
}
