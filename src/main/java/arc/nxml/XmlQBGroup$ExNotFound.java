/*
 * Checked Throwable with no message or cause, told apart only by its type.
 */
package arc.nxml;

public class XmlQBGroup$ExNotFound extends Throwable
{
        public XmlQBGroup$ExNotFound() {
                super();
        }
}
