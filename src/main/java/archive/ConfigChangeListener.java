/*
 * Callback run on each listener registered with LogSettings after it saves new logging settings.
 */
package archive;

import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.io.FileNotFoundException;

public interface ConfigChangeListener {
    public void onConfigChanged() throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid, FileNotFoundException;
}
