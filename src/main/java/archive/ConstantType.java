/*
 * Models a type whose only valid value is the string given to the constructor. Validation is an
 * exact, case-sensitive match against that string. Parsing passes data through, and formatting
 * uses toString. Two instances are the same type only when their names match and their values are
 * equal.
 */
package archive;

/**
 * Represents a datatype that only has a fixed value.
 */
public final class ConstantType extends ValueType {

    public ConstantType(String value) {
        this.value = value;
    }

    @Override
    public final boolean isConstant() {
        return true;
    }

    @Override
    public final boolean isSameType(ValueType t2) {
        // The base check compares type names ignoring case, and the cast below assumes that any
        // type named "constant" is a ConstantType.
        if (!super.isSameType(t2)) {
            return false;
        }
        ConstantType ct2 = (ConstantType) t2;
        // we have the same name so we should be both constants
        if (!value.equals(ct2.value)) {
            return false;
        }
        return true;
    }

    @Override
    public final int getTypeId() {
        return 3;
    }

    @Override
    public final String getTypeName() {
        return "constant";
    }

    @Override
    public final String describe() {
        return "constant value: " + value;
    }

    @Override
    public final boolean isValid(String data) {
        if (data == null) {
            return false;
        }
        if (data.equals(value)) {
            return true;
        }
        return false;
    }

    /**
     * Returns the data unchanged.
     */
    @Override
    public final Object parse(Object data) {
        return data;
    }

    @Override
    public final String format2(Object data) {
        return data.toString();
    }

    @Override
    public final Class getValueClass() {
        // No Java class is tied to constant values, so null is returned.
        return null;
    }

    private String value = null;
}
