/*
 * Finds a listed file whose name is the starting file's name with its last extension replaced by
 * the configured one, such as a sidecar next to an image, using the shared folder walk in
 * FileSearch.
 */
package archive;

import java.io.File;

public final class ExtensionMatcher extends FileSearch
{
	private String extension;
	private boolean hasDot, caseSensitive;
	
	public ExtensionMatcher(
	     String extension
	    ,boolean hasDot
	    ,boolean caseSensitive 
	    ,int maxDepth
	    ,String relativePath
		,boolean returnRawXml
		,FileLineReader reader
	)
	{
		super(returnRawXml);
		this.extension = extension;
		this.hasDot = hasDot;
		this.caseSensitive = caseSensitive;
		this.maxDepth = maxDepth;
		this.relativePath = relativePath;
		this.reader = reader;
	}
	
	public final boolean matches(File baseFile, File targetFile)
	{
		if (baseFile != null) {
		    String basename = targetFile.getName(), 
		          extension = basename;
		    if (basename != null) {
		        // A dot at index 0, or no dot at all, keeps the whole name, so ".bashrc" stays
		        // ".bashrc" rather than becoming empty.
		        int idx = basename.lastIndexOf('.');
		        extension = 
		                (idx <= 0) ? 
		                    basename :
					        basename.substring(0, idx);
		    }
		    
		    String parmExtension = this.extension.toLowerCase();
			// Example: target "scan.tif", extension "XML" and hasDot false give "scan" plus
			// ".xml", so a listed file named "scan.xml" matches; the configured extension is
			// always lowercased first.
			if (!this.hasDot && !parmExtension.startsWith(".")) parmExtension = "." + parmExtension;

			extension += parmExtension;

			if (this.caseSensitive)
			{
				if (baseFile.getName().equals(extension)) {
					return true;
				}
			}
			else if (baseFile.getName().equalsIgnoreCase(extension)) {
				return true;
			}
		}
		return false;
	}
}
