/*
 * Matches files by their path relative to a base folder, either with a regular expression or as a
 * literal string. convert sets that base from parentDir and walks startDir directly, so
 * relativePath is not applied here.
 */
package archive;

import java.io.File;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RegexPathMatcher extends FileSearch
{	
    private String basePath;
    private String pattern;
    private boolean isRegex;
    private boolean caseSensitive;
    private Pattern compiled = null;
    
    public RegexPathMatcher
    (
    	 String pattern
        ,boolean isRegex
    	,boolean caseSensitive
    	,int maxDepth
        ,String relPath
        ,boolean returnRawXml
        ,FileLineReader reader
    )
    {
        super(returnRawXml);
        this.pattern = pattern;
        this.isRegex = isRegex;
        this.caseSensitive = caseSensitive;
        this.basePath = null;
        // The pattern is compiled only in regex mode; in literal mode compiled stays null and
        // pattern is compared as plain text.
        if (this.isRegex) 
        {
        	if (!this.caseSensitive) this.compiled = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
        	else this.compiled = Pattern.compile(pattern);
        }
        this.maxDepth = maxDepth;
        this.relativePath = relPath;
        this.reader = reader;
    }
	
	public final List convert(File parentDir, File startDir)
	{
        // A folder is its own base; for a file, "/data/set1/img.tif" gives "/data/set1" by
        // removing the separator and the name.
        if (parentDir.isDirectory()) this.basePath = parentDir.getAbsolutePath();
        else this.basePath = parentDir.getAbsolutePath().replace(File.separatorChar+parentDir.getName(), "");
        this.found = null;
		this.searchDir(parentDir, startDir);
		return this.found;
	}

    public final boolean matches(File baseFile, File targetFile)
    {
        if (baseFile != null) {
            // Example: base "/data/set1" and listed file "/data/set1/meta/a.xml" give
            // "/meta/a.xml", so a pattern must include the leading separator, and a regex must fit
            // the whole string.
            String fn = baseFile.getAbsolutePath().replace(this.basePath, "");
            if (this.isRegex) {
            	if (this.verbose) System.out.println("\t\tComparing: '"+fn+"' to '"+this.compiled+"'"+ (this.caseSensitive?"(Case Sensitive)":""));
            	Matcher m = this.compiled.matcher(fn);
                return (m.matches());
            }
            else {
            	if (this.verbose) System.out.println("\t\tComparing: '"+fn+"' to '"+this.pattern+"'"+ (this.caseSensitive?"(Case Sensitive)":"") );
            	if (this.caseSensitive) return (this.pattern.equals(fn));
            	else return (this.pattern.equalsIgnoreCase(fn));
            }
        }
        return false;
    }
}
