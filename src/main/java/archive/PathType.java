/*
 * Accepts as a path any non-empty string with no ISO control character; the '/' form in the
 * description is not checked. Values pass through parse and formatting unchanged.
 */
package archive;

/**
 * A ValueType for paths: names separated by '/', with no control characters.
 */
public final class PathType extends ValueType {

    @Override
    public final int getTypeId() {
        return 11;
    }

    @Override
    public final String getTypeName() {
        return "path";
    }

    @Override
    public final String describe() {
        return "Path of the form [/]name/name/...";
    }

    @Override
    public final boolean isValid(String data) {
        if (data == null || data.length() == 0)
            return false;
        for (int i = 0; i < data.length(); i++) {
            // Character.isISOControl covers U+0000 to U+001F and U+007F to U+009F, so a tab or
            // newline anywhere rejects the path.
            if (Character.isISOControl(data.charAt(i)))
                return false;
        }
        return true;
    }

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
        return null;
    }
}
