package archive;

import arc.utils.DateTime;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * The helpers of Util, and those that need the XML, date and configuration classes.
 */
public final class TextUtil extends Util {

    private static ConfigFile config;

    private TextUtil() {
    }

    /**
     * Values in this source are kept hidden from a reader; this does not reveal them.
     */
    public static String decode(char[] value) {
        throw new UnsupportedOperationException("The value is hidden in this source and cannot be decoded.");
    }

    /**
     * The results of evaluator for each item, in order (null results included); null for a null
     * collection. Exceptions from the evaluator are rethrown undeclared.
     */
    public static List map(Collection c, Evaluator evaluator) {
        if (c == null) {
            return null;
        }
        List l = new ArrayList(c.size());
        try {
            for (Object o : c) {
                l.add(evaluator.evaluate(o));
            }
        } catch (Throwable t) {
            throw wrap(t);
        }
        return l;
    }

    /**
     * A Calendar field (e.g. Calendar.MONTH) of a Date, of epoch milliseconds, or of a date in
     * text; null for null.
     */
    public static Object datePart(Object value, int field) {
        if (value == null) {
            return null;
        }
        try {
            Date d = value instanceof Date ? (Date) value
                    : value instanceof Number ? new Date(((Number) value).longValue())
                    : DateTime.parse(value.toString());
            Calendar c = Calendar.getInstance();
            c.setTime(d);
            return c.get(field);
        } catch (Throwable t) {
            throw wrap(t);
        }
    }

    /**
     * Makes f the configuration getConfig and saveConfig work on.
     */
    public static void loadConfig(ConfigFile f) {
        config = f;
    }

    /**
     * The root element of the loaded configuration; null when none was loaded.
     */
    public static XmlElement getConfig() {
        return config == null ? null : config.getConfig();
    }

    public static void saveConfig() {
        if (config != null) {
            config.writeConfig(config.file, config.getConfig());
        }
    }
}
