/*
 * Base for searches that walk a folder tree and collect the files a subclass's matches accepts.
 * convert works out the folder to start from, clears found and calls searchDir, which lists files,
 * tests each one against parentDir, adds hits through addMatch, and recurses into subfolders while
 * depth stays below maxDepth. found and depth live on the instance and are reused by each convert
 * call.
 */
package archive;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class FileSearch implements FileConverter
{
    int maxDepth;
    String relativePath;
    
    private int depth;
    private boolean rawXml;
    
    /** Optional reader that turns matched text files into XML. */
    FileLineReader reader;
    /**
     * Stays null until the first match, so convert returns null rather than an empty list when
     * nothing matches.
     */
    List found;
    
    boolean verbose = false;
    
    public final boolean isReady()
    {
    	return this.rawXml;
    }
    
    public final FileLineReader getLog()
    {
    	return reader;
    }
    
    public final void reset()
    {
    	// Turns on the progress messages printed by searchDir and by subclasses that check
    	// verbose.
    	verbose = true;
    }
    
    public abstract boolean matches(File baseFile, File targetFile);
    
    protected final void addMatch(File filepath) {
    	if (this.found == null)
            this.found = new ArrayList();
    	this.found.add(filepath);
    }
    
    public FileSearch(boolean rawXml)
    {
        this.rawXml = rawXml;
    	this.reader = null;
        this.relativePath = null;
        this.found = null;
    }
    
    /**
     * Captures a leading drive such as "c:/" or a network prefix such as "//host/", so it can be
     * set aside while the relative path is joined and normalized.
     */
    private static Pattern rootPattern = Pattern.compile("^([a-z]{1,2}:/|//[^/]+/).*", Pattern.CASE_INSENSITIVE);
    
    public List convert(File parentDir, File sharedSeed)
    {
        this.found = null;
        File seed = null;
        // An empty, "." or "./" relativePath falls back to the shared seed folder.
        if (!Util.isEmpty(this.relativePath) && !this.relativePath.equalsIgnoreCase(".") && !this.relativePath.equalsIgnoreCase("./"))
        {
        	String root = this.relativePath;
        	String baseDir = parentDir.getAbsolutePath();
        	String m = null;
        	Matcher base = rootPattern.matcher(baseDir);
        	if (base.matches()) m = base.group(1); 
        	
        	if (!root.startsWith("/"))
        	{
        		// Example: parentDir "c:/data/set1" and relativePath "meta" give m "c:/" and
        		// baseDir "/data/set1/meta" for normalizing; afterwards "c:" is put back in front
        		// of the result.
        		if (!Util.isEmpty(m)) baseDir = "/"+baseDir.substring(m.length());
        		baseDir = baseDir + "/" + this.relativePath;
        		String newRoot = PathUtil.normalizePath(baseDir, "/", ".", "..");
        		root = newRoot;
        	}	
        	if (!Util.isEmpty(m))
        	{
        		root = m.substring(0, m.length()-1)+root;
        	}
        	seed = new File(root);
        }
        else seed = sharedSeed;
    	
        searchDir(parentDir, seed);
        return this.found;
    }
    
    protected final void searchDir(File parentDir, File matchpath)
    {
        if (this.verbose) System.out.println("Searching Folder: "+matchpath.getAbsolutePath());
        
    	if (!matchpath.isDirectory() || !matchpath.exists())
    	{
    		if (this.verbose) System.out.println("\tError: Unable to process path. "+(matchpath.exists()? "Not a directory" : "Directory doesn't exist."));
    	}
        if (matchpath.isDirectory() && matchpath.exists()) 
        {
        	for (File targetFile : FileUtils.listFiles(matchpath))
        	{
        		if (targetFile.isFile()) {
        			if (this.verbose) System.out.println("\tTesting File: "+targetFile.getName());
            		// Arguments are passed as (listed file, parentDir), so subclasses receive the
            		// candidate as baseFile and the starting file as targetFile.
            		if (matches(targetFile, parentDir))
            		{
            			addMatch(targetFile);
            			if (this.verbose) System.out.println("\t\t* Match Found");
            		}
        		}
        	}
        }
		// The top level runs at depth 0, so maxDepth 0 searches only matchpath and 1 adds its
		// direct subfolders; depth is restored after each recursive call.
		if (this.depth < maxDepth)
		{
			for (File targetFile : FileUtils.listFiles(matchpath))
			{
				if (targetFile.isDirectory())
				{
					this.depth++;
					searchDir(parentDir, targetFile);
					this.depth--;
				}
			}
		}
    }
}
