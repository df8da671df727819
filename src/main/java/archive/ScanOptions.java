package archive;

import java.util.List;

/**
 * Null roots scan all file-system roots; null suffixes take every file.
 */
public final class ScanOptions {
	public List roots = null;
	/**
	 * File-name extensions of the files to process.
	 * Set to <code>null</code> to process any file.
	 */
	public List suffixes = null;

	private boolean followLinks = false;
}
