/*
 * A file task whose match test succeeds for every cursor, without looking at the cursor or its
 * files.
 */
package archive;

import arc.file.matching.FileSystemCompiler;

public final class AcceptAllMatcher extends FileTask {

	public AcceptAllMatcher (String id) {
            super (null);
	}

	@Override
	public final boolean process (FileSystemCompiler processor, FileCursor cursor) {
		return true;
	}
}
