/*
 * Reports the starting file itself as the only match, without walking any folder: convert puts
 * parentDir into a fresh result list, and matches accepts two files only when they are equal.
 */
package archive;

import java.io.File;
import java.util.List;

public final class ExactFileMatcher extends FileSearch
{
	public ExactFileMatcher(boolean returnRawXml, FileLineReader reader)
	{
		super(returnRawXml);
		this.maxDepth = 0;
		this.reader = reader;
	}
	
	public final List convert(File parentDir, File startDir)
	{
		this.found = null;
		this.addMatch(parentDir);
		return this.found;
	}

    public final boolean matches(File baseFile, File targetFile)
    {
    	if (baseFile != null) {
    		return (baseFile.equals(targetFile)); 
    	}
        else return false;
    }
}
