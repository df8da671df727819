package archive;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Class for searching a directory for matching file names. Matching follow the
 * regular expression style
 */
public final class NamePatternMatcher extends FileSearch
{
	private boolean caseSensitive;
	private Pattern pattern = null;

	/**
	 * Class Constructor
	 * 
	 * @param pattern
	 *            Regular expression to test file names against
	 * @param caseSensitive
	 *            true if search should be case sensitive
	 */
	public NamePatternMatcher
	(
		 String pattern
		,boolean caseSensitive
		,int maxDepth
		,String relativePath
		,boolean returnRawXml
        ,FileLineReader reader
	)
	{
		// An invalid pattern throws PatternSyntaxException here, when the matcher is built.
		super(returnRawXml);
		this.caseSensitive = caseSensitive;

		// Test for case sensitivity and compile accordingly.
		if (this.caseSensitive)
			this.pattern = java.util.regex.Pattern.compile(pattern);
		else
			this.pattern = java.util.regex.Pattern.compile(pattern,java.util.regex.Pattern.CASE_INSENSITIVE);
		this.maxDepth = maxDepth;
		this.relativePath = relativePath;
		this.reader = reader;
	}

	/**
	 * matches() needs the whole name to match, so "\.xml" does not accept "a.xml" while ".*\.xml"
	 * does. targetFile is not used.
	 */
	public final boolean matches(File baseFile, File targetFile)
	{
		if (baseFile != null) {
			Matcher matcher = pattern.matcher(baseFile.getName());

			if (this.verbose)
				System.out.println("\t\tComparing: '" +baseFile.getName() +"' to '" +this.pattern +"'" 
				                   + (this.caseSensitive ? "(Case Sensitive)" : ""));

			return (matcher.matches());
		} else
			return false;
	}
}
