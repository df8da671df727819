/*
 * Turns a metadata string into an XmlElement tree; each implementation handles one format.
 */
package archive;

public interface MetadataParser {

    XmlElement parse (String string);

}
