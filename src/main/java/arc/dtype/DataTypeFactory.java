package arc.dtype;

import archive.BooleanType;
import archive.ChoiceOption;
import archive.ConstantType;
import archive.DateType;
import archive.DoubleParser;
import archive.FloatType;
import archive.IntParser;
import archive.IpAddressType;
import archive.LongParser;
import archive.ColorType;
import archive.DurationType;
import archive.PathType;
import archive.StringType;
import archive.UrlDataType;
import archive.ValueType;

import java.text.ParseException;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Data type factory.
 * Enables creating, parsing, and otherwise handling values of any registered type.
 */

public final class DataTypeFactory
{
    /**
     * Types are keyed by getTypeName(); registering two types with the same name keeps only the
     * later one.
     */
    private static Map typesByName = new TreeMap();

    static {
	new Integer(0);
	new Long(0L);
	new String();

	register(new BooleanType());
	register(new DateType(Fuzzy.MAYBE));
	register(new ChoiceOption());
	register(new FloatType());
	register(new DoubleParser());
	register(new IntParser());
	register(new LongParser());
	register(new StringType());
	register(new XmlDocType());
	register(new EmailAddressType());
	register(new IpAddressType());
	// register is synchronized, but the map is read elsewhere without locking; it is populated
	// here in the static initializer before any lookup.
	register(new ConstantType(null));
	register(new PathType());
	register(new DurationType());
	register(new ColorType());
	register(new UrlDataType());
    }

    // Register a value type.
    private static synchronized void register(ValueType vt)
    {
	// key = type name
	typesByName.put(vt.getTypeName(), vt);
    }

    /**
     * Convert a storage representation into an object of the user-friendly class.
     * @return parsed value, or <code>null</code> if no type of that name is registered
     */

    public static Object parseValue(String text, String dtClassName)
	throws HierarchicalId.ExNotHierarchicalId,
	       XmlDocType.ExInvalid,
	       ParseException
    {
	ValueType valueType;
	// An unregistered type name yields null rather than an exception, so callers must tell
	// "unknown type" apart from a parsed value.
	if ((valueType = (ValueType) typesByName.get(dtClassName)) == null) {
	    return null;
	}
	return valueType.parse(text);
    }

    /**
     * Get a printable representation of the value (internal data storage).
     * @param value data value of any type handled; can be <code>null</code>
     * @return text form; <code>null</code> only if the value is <code>null</code> (no exception thrown)
     */

    public static String toText(Object value)
    {
	if (value == null) {
	    return null;
	} else if (value instanceof String) {
	    return (String) value;
	}

	// Two passes: an exact class match wins first, and only then a supertype match. Without the
	// first pass a type registered for a superclass could take a value whose own class has an
	// exact type.
	ValueType matchingType = null;
	if (value != null) {
	    Class vClass = value.getClass();
	    Iterator vtISeq = typesByName.values().iterator();
	    while (vtISeq.hasNext()) {
		ValueType vt = (ValueType) vtISeq.next();
		// Types with a null value class, such as EmailAddressType and XmlDocType, never match
		// here, so their values fall back to toString().
		if (vt.getValueClass() != null
		    && vt.getValueClass().equals(vClass)) {
		    matchingType = vt;
		    break;
		}
	    }
	    if (matchingType == null) {
		vtISeq = typesByName.values().iterator();
		while (vtISeq.hasNext()) {
		    ValueType vt = (ValueType) vtISeq.next();
		    if (vt.getValueClass() != null
			&& vt.getValueClass().isAssignableFrom(vClass)) {
			matchingType = vt;
			// With several assignable types, the first in type-name order wins.
			break;
		    }
		}
	    }
	}
	if (matchingType == null) {
	    return value.toString();
	} else {
	    // Formatting errors never escape; the value is wrapped in a marker string instead.
	    try {
		return matchingType.format2(value);
	    } catch (Throwable _ignore) {
		return "<convert-to-string-error: "
		    + value.toString() + ">";
	    }
	}
    }
}
