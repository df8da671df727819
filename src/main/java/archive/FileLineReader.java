/*
 * Reads a text file line by line into an XML document whose root is rootName, or "TextFile" when
 * that is empty, and returns a copy of the built element, or null when the path is not a file or
 * has no non-empty line within the limit.
 */
package archive;

import arc.xml.XmlDocMaker;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/** Turns the lines of a text file, up to a maximum count, into an XML element
  * with one Line child for each non-empty line.
  */
public final class FileLineReader
{
	private long maxLines;
	private String rootName;
	
	public FileLineReader(String rootName, long maxLines)
	{
		this.rootName = rootName;
		// Values below 1 become 1, so at least one line is always read.
		this.maxLines = (maxLines < 1L)? 1L : maxLines;
	}
	
    public final XmlElement readFile(File file) throws IOException
	{
		if (!file.isFile() || !file.exists()) return null;
		
		XmlDocMaker xdoc = new XmlDocMaker((Util.isEmpty(this.rootName))?"TextFile" : this.rootName);
		DocMakerHandler handler = new DocMakerHandler(xdoc);
		
		BufferedReader breader = new BufferedReader(new FileReader(file));
		boolean hasXml = false;
		try {
	        long lNum = 0;
	        
			for (String line = null; (line = breader.readLine()) != null; )
			{
				if (lNum >= this.maxLines) break;
				lNum++;
	
				if (!Util.isEmpty(line))
				{
					hasXml = true;
					handler.addElement
					(
						"Line"
					   ,new String[] { "nb", String.valueOf(lNum)}
					   ,line
					);
				}
			}
			if (hasXml) 
			{
			    return xdoc.build().copy();
	        }
		}
		finally { 
		    breader.close();
        }
		return null;
	}
}
