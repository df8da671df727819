/*
 * Checked Throwable subclass carrying no message and no cause.
 */
package arc.nxml;

public class XmlQBDocument$ExTypeConversion extends Throwable
{
        public XmlQBDocument$ExTypeConversion() {
                super();
        }
}
