package arc.dtype;

/**
 * Parse error.
 */

public class XmlDocType$ExInvalid
    extends Throwable
{
    public XmlDocType$ExInvalid(String documentStr, String msg)
    {
	// Extends Throwable, not Exception; the whole document text is included in the message.
	super("Cannot convert '" + documentStr
	      + "' to data type " + XmlDocType.typeName()
	      + ": " + msg);
    }
}
