/*
 * File task that accepts the cursor's first file only when File.isDirectory reports it as a
 * directory.
 */
package archive;

import arc.file.matching.FileSystemCompiler;

import java.io.File;

public final class DirectoryMatcher extends DirectoryTask {

	public DirectoryMatcher (String name) {
		super (null);
	}

	@Override
	public final boolean process (FileSystemCompiler processor, FileCursor cursor) {
		// Only index 0 of the cursor is examined; the cursor must hold a file there.
		File file = cursor.fileAt (0);
		if(file.isDirectory ())
			return true;
		else
			return false;
	}
}
