/*
 * Selects listed files whose name equals a configured name, either exactly or ignoring case,
 * during the FileSearch folder walk.
 */
package archive;

import java.io.File;

public final class FileNameMatcher extends FileSearch
{
	private String name;
	private boolean caseSensitive;
	
	public FileNameMatcher(
	     String name
	    ,boolean caseSensitive 
	    ,int maxDepth
	    ,String relativePath
		,boolean returnRawXml
		,FileLineReader reader
	)
	{
		super(returnRawXml);
		this.name = name;
		this.caseSensitive = caseSensitive;
		this.maxDepth = maxDepth;
		this.relativePath = relativePath;
		this.reader = reader;
	}
	
	public final boolean matches(File baseFile, File targetFile)
	{
        if (baseFile != null) {
			// baseFile is the listed file here; lowercasing name first does not change the outcome
			// of equalsIgnoreCase.
			if (this.caseSensitive) return (baseFile.getName().equals(this.name));
			else return (baseFile.getName().equalsIgnoreCase(this.name.toLowerCase()));
		} else return false;
	}
}
