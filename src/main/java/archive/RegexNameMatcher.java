/*
 * File task that accepts the cursor's first file when its whole name matches a regular expression,
 * optionally ignoring case, and its kind fits the type code.
 */
package archive;

import arc.file.matching.FileSystemCompiler;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Matches a file whose name matches the given regular expression.
 */
public final class RegexNameMatcher extends FileTask {

	private String pattern;
	// 1: regular files only, 2: directories only, otherwise any file
	private int    fileType = 3;
	/**
	 * Read on every call, so it can be changed between calls to process.
	 */
	public boolean ignoreCase;

	public RegexNameMatcher (String name, int type, String expr) {
		super (null);
		this.pattern = expr;
		this.fileType = type;
		this.ignoreCase = false;
	}

	@Override
	public final boolean process (FileSystemCompiler processor, FileCursor cursor) {
		File file = cursor.fileAt (0);
		String name = file.getName ();

		Pattern p;

		// The pattern is compiled on every call, so a bad expression surfaces as a
		// PatternSyntaxException from process, not from the constructor.
		if(this.ignoreCase)
			p = Pattern.compile (this.pattern, Pattern.CASE_INSENSITIVE);
		else
			p = Pattern.compile (this.pattern);

		Matcher m = p.matcher (name);

		// matches() requires the entire name to match: .*\.txt accepts notes.txt, but txt alone
		// does not.
		if(m.matches()) {
			if(this.fileType == 1) {
				if(file.isFile())
					return true;
			} else {
				if(this.fileType == 2) {
					if(file.isDirectory())
						return true;
				} else {
					return true;
				}
			}
		}

		return false;
	}
}
