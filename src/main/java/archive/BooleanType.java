/*
 * Parses, validates, formats and describes boolean values written as words. The static
 * parseBoolean overloads map "1" and "yes" (in any case) to true and otherwise use
 * Boolean.valueOf, so "true" in any case is true and every other non-null string is false. A null
 * string yields the supplied default. isValid and describe read the instance word lists, but
 * parsing does not consult them.
 */
package archive;

/**
 * A ValueType which represents the BOOLEAN datatype.
 */
public final class BooleanType extends ValueType {
    private static String[] TRUE_WORDS = {"yes", "true", "1"};
    private static String[] FALSE_WORDS = {"no", "0", "false"};
    public static final BooleanType INSTANCE = new BooleanType();

    @Override
    public final int getTypeId() {
        return 2;
    }

    @Override
    public final String getTypeName() {
        return "boolean";
    }

    @Override
    public final Object parse(Object data) {
        if (data instanceof Boolean)
            return data;

        // Non-Boolean input is turned into text first, so the Integer 1 becomes "1" and parses to
        // true; null input fails in toString.
        return new Boolean(parseBoolean(data.toString(), false));
    }

    public static boolean parseBoolean(String data) {
        return parseBoolean(data, false);
    }

    public static boolean parseBoolean(String data, boolean defaultValue) {
        if (data == null)
            return defaultValue;
        else if (data.equals("1") || data.equalsIgnoreCase("yes"))
            return true;
        return Boolean.valueOf(data).booleanValue();
    }

    /**
     * Follows the same rules as the primitive overload, but the default may be null; only a null
     * string returns it.
     */
    public static Boolean parseBoolean(String data, Boolean defaultValue) {
        if (data == null)
            return defaultValue;
        else if (data.equals("1") || data.equalsIgnoreCase("yes"))
            return true;
        return Boolean.valueOf(data).booleanValue();
    }

    public static String formatBoolean(boolean val) {
        return val ? "true" : "false";
    }

    @Override
    public final String format2(Object data) {
        // return the word used in the data
        if (data instanceof String)
            return (String) data;

        // Any value that is not a String must be a Boolean, otherwise the cast throws
        // ClassCastException.
        boolean br = ((Boolean) data).booleanValue();
        return formatBoolean(br);
    }

    /**
     * Return TRUE if the specified string corresponds to a valid BOOLEAN value.
     */
    @Override
    public final boolean isValid(String data) {
        // Matching ignores case, so "YES" and "False" are valid; a null argument matches no word
        // and returns false.
        for (int i = 0; i < trueWords.length; i++) {
            if (trueWords[i].equalsIgnoreCase(data))
                return true;
        }

        for (int i = 0; i < falseWords.length; i++) {
            if (falseWords[i].equalsIgnoreCase(data))
                return true;
        }

        return false;
    }

    @Override
    public final String describe() {
        // With the default lists the result is "Boolean value where true is one of [yes,true,1]
        // and false is one of [no,0,false]".
        String s = "Boolean value where true is one of [";
        for (int i = 0; i < trueWords.length; i++) {
            if (i > 0)
                s += (",");
            s += (trueWords[i]);
        }

        s += ("] and false is one of [");

        for (int i = 0; i < falseWords.length; i++) {
            if (i > 0)
                s += (",");
            s += (falseWords[i]);
        }

        s += ("]");
        return s;
    }

    @Override
    public final Class getValueClass() {
        return Boolean.class;
    }

    private String[] trueWords = TRUE_WORDS;
    private String[] falseWords = FALSE_WORDS;
}
