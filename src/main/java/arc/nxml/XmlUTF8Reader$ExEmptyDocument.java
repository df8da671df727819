package arc.nxml;

/**
 * Checked throwable with a fixed message, for input that holds no document.
 */
public class XmlUTF8Reader$ExEmptyDocument extends Throwable
{
        public XmlUTF8Reader$ExEmptyDocument() {
                super("XML parsing error: document empty");
        }
}
