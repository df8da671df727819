/*
 * Parses and checks lengths of time, given either as plain seconds or as an optional day count
 * followed by hh:mm:ss. Both forms come out as a TimeSpan counted in milliseconds, and isValid and
 * parse share parseDuration.
 */
package archive;

/**
 * A ValueType for lengths of time: a number of seconds, or "[days ]hh:mm:ss[.SSS]" as a
 * TimeSpan prints itself.
 */
public final class DurationType extends ValueType {

    @Override
    public final int getTypeId() {
        return 19;
    }

    @Override
    public final String getTypeName() {
        return "duration";
    }

    @Override
    public final String describe() {
        return "Duration in seconds, or of the form [days ]hh:mm:ss[.SSS]";
    }

    @Override
    public final boolean isValid(String data) {
        try {
            parseDuration(data);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    @Override
    public final Object parse(Object data) {
        if (data instanceof TimeSpan)
            return data;
        return parseDuration(data.toString());
    }

    /**
     * @throws NumberFormatException if the text is neither form
     */
    public static TimeSpan parseDuration(String text) {
        text = text.trim();
        long days = 0;
        int sp = text.indexOf(' ');
        if (sp != -1) {
            days = Long.parseLong(text.substring(0, sp));
            text = text.substring(sp + 1).trim();
        }
        // The -1 limit keeps trailing empty parts, so "1:2:" has three parts and its empty seconds
        // part fails to parse.
        String[] hms = text.split(":", -1);
        if (hms.length != 1 && hms.length != 3)
            throw new NumberFormatException("Not a duration: " + text);
        // A day count needs the hh:mm:ss form after it, so "2 30" is rejected.
        if (hms.length == 1 && sp != -1)
            throw new NumberFormatException("Not a duration: " + text);
        // Seconds may be fractional in either form; "90.25" gives 90250 ms.
        double seconds = Double.parseDouble(hms[hms.length - 1]);
        long hours = 0, minutes = 0;
        if (hms.length == 3) {
            hours = Long.parseLong(hms[0]);
            minutes = Long.parseLong(hms[1]);
        }
        if (days < 0 || hours < 0 || minutes < 0 || seconds < 0)
            throw new NumberFormatException("Negative duration: " + text);
        // "1 02:03:04.5" gives ((1*24+2)*60+3)*60000 = 93780000, plus round(4500) = 93784500 ms.
        return TimeSpan.fromMillis(((days * 24 + hours) * 60 + minutes) * 60000L + Math.round(seconds * 1000));
    }

    @Override
    public final String format2(Object data) {
        return data.toString();
    }

    @Override
    public final Class getValueClass() {
        return TimeSpan.class;
    }
}
