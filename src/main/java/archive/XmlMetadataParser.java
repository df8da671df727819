/*
 * Parses a metadata string as a read-only XmlDoc and returns its root element, or null after
 * printing the stack trace of any parse failure.
 */
package archive;

import arc.xml.XmlDoc;

public final class XmlMetadataParser implements MetadataParser {

    @Override
    public XmlElement parse (String string) {
        XmlElement result = null;

        XmlDoc doc = new XmlDoc();
        doc.setReadOnly(true);
        try {
            result = doc.parse(string);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return result;
    }
}
