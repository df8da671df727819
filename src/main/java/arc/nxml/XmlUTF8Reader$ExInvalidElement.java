package arc.nxml;

/**
 * Checked throwable with no message, for a malformed element.
 */
public class XmlUTF8Reader$ExInvalidElement extends Throwable
{
        public XmlUTF8Reader$ExInvalidElement() {
                super();
        }
}
