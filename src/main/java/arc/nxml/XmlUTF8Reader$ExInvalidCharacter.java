package arc.nxml;

/**
 * Checked throwable with no message, for a character that is not allowed.
 */
public class XmlUTF8Reader$ExInvalidCharacter extends Throwable
{
        public XmlUTF8Reader$ExInvalidCharacter() {
                super();
        }
}
