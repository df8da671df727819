/*
 * Checked Throwable, not an Exception, with one fixed message.
 */
package arc.nxml;

public class XmlNode$ExReadOnly extends Throwable
{
        public XmlNode$ExReadOnly() {
                super("Attempt to modify a read-only XML node");
        }
}
