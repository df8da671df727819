package arc.nxml;

/**
 * Checked throwable with no message, for an element that is never closed.
 */
public class XmlUTF8Reader$ExUnterminatedElement extends Throwable
{
        public XmlUTF8Reader$ExUnterminatedElement() {
                super();
        }
}
