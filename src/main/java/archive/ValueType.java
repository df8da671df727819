package archive;

import arc.dtype.HierarchicalId;
import arc.dtype.XmlDocType;

import java.text.ParseException;

/**
 * A ValueType represents a class of values that are governed by the same rules
 * for parsing, validating and formatting data.
 */
public abstract class ValueType {
    // instantiated for its side effects
    static {
        // Runs once, the first time any ValueType is initialized.
        new Bootstrap();
    }

    /**
     * Default comparison of value types according to type name.
     */
    public boolean isSameType(ValueType vt2) {
        String name = vt2.getTypeName();
        if (getTypeName().equalsIgnoreCase(name)) {
            return true;
        }
        return false;
    }

    /**
     * Value type identifier.
     */
    public abstract int getTypeId();

    /**
     * The name of this type.
     */
    public abstract String getTypeName();

    /**
     * Help text used to describe the representation of values of this type.
     */
    public abstract String describe();

    /**
     * Return true if the specified string is a valid value of this type.
     */
    public abstract boolean isValid(String data);

    /**
     * Convert a data value to the representation used by this value type.
     */
    public abstract Object parse(Object data) throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, ParseException;

    /**
     * Normalize a string for a query or for input. By default the input is returned unchanged.
     */
    public String normalize(String input) throws ParseException {
        // Subclasses may rewrite symbolic input, as DateType does for "now".
        return input;
    }

    /**
     * Format the data value according to the formatting rules of this value type.
     * @param data a data value of this value type.
     * @return a string representation of the data value.
     */
    public abstract String format2(Object data);

    /**
     * @return true if this type has a single constant value
     */
    public boolean isConstant() {
        return false;
    }

    /**
     * Every type is searchable unless a subclass overrides this.
     */
    public boolean isSearchable() {
        return true;
    }

    /**
     * Return the class of the values of this ValueType.
     */
    public abstract Class getValueClass();

}
