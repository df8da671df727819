/*
 * File task that accepts the cursor's first file when its last name component equals an expected
 * name, optionally ignoring case, and its kind fits the type code.
 */
package archive;

import arc.file.matching.FileSystemCompiler;

import java.io.File;

/**
 * Matches a file whose name equals the given name.
 */
public final class NameMatcher extends FileTask {

	private String expectedName;
	// 1: regular files only, 2: directories only, otherwise any file
	private int    fileType = 3;
	/**
	 * Always false after construction; set it before process to compare names ignoring case.
	 */
	public boolean ignoreCase;

	public NameMatcher (String path, int type, String name) {
		super (null);
		this.expectedName = name;
		this.fileType = type;
		this.ignoreCase = false;
	}

	@Override
	public final boolean process (FileSystemCompiler processor, FileCursor cursor) {
		File file = cursor.fileAt (0);
		String name = file.getName ();

		// Compares only the last path component, so expected readme.txt accepts /a/readme.txt but
		// rejects README.TXT unless ignoreCase is set.
		if(this.ignoreCase) {
			if(!this.expectedName.equalsIgnoreCase (name))
				return false;
		} else {
			if(!this.expectedName.equals (name))
				return false;
		}
		// Type 1 with a directory, or type 2 with a regular file, falls through to false.
		if(this.fileType == 1) {
			if(file.isFile ())
				return true;
		} else {
			if(this.fileType == 2) {
				if(file.isDirectory ())
					return true;
			} else {
				return true;
			}
		}

		return false;
	}
}
