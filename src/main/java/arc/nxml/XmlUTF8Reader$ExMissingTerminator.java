package arc.nxml;

/**
 * Checked throwable with no message, for a missing closing terminator.
 */
public class XmlUTF8Reader$ExMissingTerminator extends Throwable
{
        public XmlUTF8Reader$ExMissingTerminator() {
                super();
        }
}
