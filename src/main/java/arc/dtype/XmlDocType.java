/*
 * A value type for XML document fragments, named "document" with id 16 and marked not searchable.
 * Parsing turns text into an XmlDoc and wraps any failure in ExInvalid; formatting relies on the
 * value's own toString.
 */
package arc.dtype;

import archive.ValueType;
import arc.xml.XmlDoc;

import java.io.StringReader;

/**
 * XML document fragment.
 * @see arc.xml.XmlDoc
 */

public final class XmlDocType
    extends ValueType
{
    public static final XmlDocType INSTANCE
	= new XmlDocType();

    @Override
    public final int getTypeId()
    {
	return 16;
    }

    @Override
    public final String getTypeName()
    {
	return typeName();
    }

    /**
     * Can be null.
     */

    @Override
    public final Class getValueClass()
    {
	return null;
    }

    @Override
    public final boolean isSearchable()
    {
	return false;
    }

    @Override
    public final String describe()
    {
	return "XML document fragment";
    }

    @Override
    public final String format2(Object value)
    {
	return value.toString();
    }

    @Override
    public final boolean isValid(String externalForm)
    {
	// Every string is accepted here, so malformed XML is only detected when parse throws.
	return true;
    }

    @Override
    public final Object parse(Object value)
	throws XmlDocType.ExInvalid
    {
	// An XmlDoc passed in is returned as is rather than parsed again.
	if (value instanceof XmlDoc) {
	    return value;
	}
	String text = value.toString();
	// Any Throwable from building or parsing the document becomes ExInvalid, carrying the text and
	// the cause's localized message.
	try {
	    XmlDoc doc = new XmlDoc();
	    doc.parse(new StringReader(text));
	    return doc;
	} catch (Throwable ouch) {
	    throw new XmlDocType.ExInvalid(text, ouch.getLocalizedMessage());
	}
    }

    /**
     * Static, so ExInvalid can build its message without an instance.
     */
    public static String typeName()
    {
	return "document";
    }

    /**
     * Parse error.
     */

    public static class ExInvalid
        extends Throwable
    {
        public ExInvalid(String documentStr, String msg)
        {
    	super("Cannot convert '" + documentStr
    	      + "' to data type " + XmlDocType.typeName()
    	      + ": " + msg);
        }
    }
}
