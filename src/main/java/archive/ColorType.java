/*
 * Parses, checks and formats colours as "#rrggbb" text and java.awt.Color values. isValid and
 * parse both go through parseColor, and format2 turns a Color back into the same six-digit form.
 */
package archive;

import java.awt.Color;

/**
 * A ValueType for colours, written "#rrggbb" (hexadecimal red, green and blue).
 */
public final class ColorType extends ValueType {

    @Override
    public final int getTypeId() {
        return 20;
    }

    @Override
    public final String getTypeName() {
        return "color";
    }

    @Override
    public final String describe() {
        return "Colour of the form #rrggbb";
    }

    @Override
    public final boolean isValid(String data) {
        try {
            parseColor(data);
            return true;
        } catch (Throwable t) {
            // Catching Throwable also makes null input invalid, since trim() then throws.
            return false;
        }
    }

    @Override
    public final Object parse(Object data) {
        if (data instanceof Color)
            return data;
        return parseColor(data.toString());
    }

    /**
     * @throws NumberFormatException if the text is not "#rrggbb"
     */
    public static Color parseColor(String text) {
        text = text.trim();
        if (text.length() != 7 || text.charAt(0) != '#')
            throw new NumberFormatException("Not a colour of the form #rrggbb: " + text);
        // The six digits are read as one hexadecimal int; "#ff8000" gives 0xff8000, and Color(int)
        // makes it fully opaque.
        return new Color(Integer.parseInt(text.substring(1), 16));
    }

    @Override
    public final String format2(Object data) {
        if (data instanceof String)
            return (String) data;
        // getRGB() holds alpha in its top byte, which the mask drops; %06x keeps leading zeros, so
        // pure blue prints "#0000ff".
        return String.format("#%06x", ((Color) data).getRGB() & 0xffffff);
    }

    @Override
    public final Class getValueClass() {
        return Color.class;
    }
}
