/*
 * Combines several file searches into one metadata list: each searcher finds files, and each file
 * becomes XML either through that searcher's line reader or by parsing it as an XML document.
 * Results from all searchers are gathered into one list in order.
 */
package archive;

import arc.xml.XmlDoc;
import lombok.SneakyThrows;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class SearchList implements MatchRule
{
	private List searchers;
	public boolean verbose = false;

	public final void add(FileConverter searcher)
	{
		if (this.searchers == null) {
			this.searchers = new ArrayList();
		}
		// verbose must be set before add for a searcher to report progress; reset on FileSearch
		// turns its messages on.
		if (this.verbose) searcher.reset();
		this.searchers.add(searcher);
	}

	public final List listMatches(File parentDir, File startdir) throws IOException
	{
		if (this.searchers != null && this.searchers.size()!= 0) {
			List rawXml = new ArrayList();
			for (Iterator matchit = this.searchers.iterator(); matchit.hasNext(); )
			{
				FileConverter scan = (FileConverter) matchit.next();
				FileLineReader reader = scan.getLog();
				List lscan = scan.convert(parentDir, startdir);

				if (lscan != null)
				{
					for (Iterator files = lscan.iterator(); files.hasNext(); )
					{
						File scanFile = (File) files.next();
						XmlElement xml = null;
						
						if (reader != null)
						{
							xml = reader.readFile(scanFile);
						}
						else xml = readXml(scanFile, scan.isReady());
						
						// Files that yield no XML, such as text files holding only empty lines,
						// are skipped.
						if (xml != null) rawXml.add(xml);
					}
				}
			}
			return rawXml;
		}
		else return null;
	}

	/**
	 * SneakyThrows lets the checked exception below leave without a throws clause; any parse
	 * failure is rethrown with the file's path, and the stream is closed either way.
	 */
	@SneakyThrows
	private static XmlElement readXml(File file, boolean isReady)
	{
		XmlDoc doc = null;
        FileInputStream in = new FileInputStream(file);
        try {
        	doc = new XmlDoc();
        	doc.setReadOnly(true);
        	XmlElement rawXml = doc.parse(new BomAwareReader(in, "UTF-8"));
        	if (rawXml != null) 
        	{
        		if (isReady) return rawXml;
        		else {
                    XmlElement root = new XmlElement("raw-xml");
                    root.appendChild(rawXml);
                    
                    return root;
                }
        	}
        }
        catch(Throwable t) {
        	throw new Exception("XmlDoc Error parsing XML from metadata file '"+file.getAbsolutePath()+"'", t);
        }
        finally {
        	in.close();
        }
        return null; 
	}
}
