/*
 * Keeps a file's archive path and modification time, and renders the two as a bracketed string for
 * display.
 */
package archive;

import arc.platform.SystemAccount;

import java.util.Date;

public final class ArchiveFileEntry {

	private String path;

	public ArchiveFileEntry (String cmpName, long rawLength, long compressedSize, long mtime, long atime, SystemAccount owner, SystemAccount group, long checkSumLimit, long checkSum) {
		this.path = cmpName;
		this.modified = mtime;
	}

	private long modified;

	@Override
	public final String toString () {
		// Output has the form [path: mtime=date], with the millisecond timestamp formatted by
		// Date.toString in the default time zone.
		String s = "[" + this.path + ": ";
		s += "mtime=" + new Date (this.modified);
		return s + "]";
	}
}
