/*
 * A cursor over the selected entries that also reports their count and total size, which ExportRun
 * reads to fill in its limit and unit count.
 */
package archive;

import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

public interface AssetSelection
{
  //  -------------------------- METHODS -------------------------

  public boolean hasMore() throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid;

  public Entry get(int i) throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid;

  public Entry current() throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid;

  public Object clone() throws CloneNotSupportedException;

  public long getCount();

  public long getSize();
}
