/*
 * Tests whether the cursor's first file is an XML document with an element at the configured path,
 * and returns true only in that case.
 */
package archive;

import arc.file.matching.FileSystemCompiler;
import arc.xml.XmlDoc;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public final class XmlPathExists extends FileTask
{
    private String path;

	public XmlPathExists(String name, String path)
	{
		super(null);
		
		this.path = path;
	}

	public boolean process(FileSystemCompiler load, FileCursor stream0) 
        throws IOException
	{
		boolean rc = false;
		File file = stream0.fileAt(0);
        FileInputStream in = new FileInputStream(file);
		try {
            XmlDoc xdoc = new XmlDoc();
            XmlElement root = xdoc.parse(new BomAwareReader(in, "UTF-8"));
            if (root != null && root.selectElement(path, false) != null)
            {
                rc = true;
            }
        }
		catch(Throwable ignore)
		{
		}
		finally {
			in.close();
		}
		return rc;
	}
}
