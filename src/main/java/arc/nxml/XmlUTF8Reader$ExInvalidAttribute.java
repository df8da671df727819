package arc.nxml;

/**
 * Checked throwable with no message, for a malformed attribute.
 */
public class XmlUTF8Reader$ExInvalidAttribute extends Throwable
{
        public XmlUTF8Reader$ExInvalidAttribute() {
                super();
        }
}
