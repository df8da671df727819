/*
 * File task that accepts the cursor's first file only when File.isFile reports a regular file, so
 * directories and missing paths fail.
 */
package archive;

import arc.file.matching.FileSystemCompiler;

import java.io.File;

public final class RegularFileMatcher extends FileTask {

	public RegularFileMatcher (String name) {
		super (null);
	}

	@Override
	public final boolean process (FileSystemCompiler processor, FileCursor cursor) {
		File file = cursor.fileAt (0);
		if(file.isFile ())
			return true;
		else
			return false;
	}
}
