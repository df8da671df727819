package arc.nxml;

/**
 * Checked throwable with no message, for whitespace in a place it is not allowed.
 */
public class XmlUTF8Reader$ExInvalidWhitespace extends Throwable
{
        public XmlUTF8Reader$ExInvalidWhitespace() {
                super();
        }
}
