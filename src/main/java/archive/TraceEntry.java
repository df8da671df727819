package archive;

import arc.utils.DateTime;

import java.text.NumberFormat;
import java.util.Date;

/**
 * The TraceEntry class manages a call trace information entry. The raw
 * information here is the function being called, and associated information
 * (typically it would be the arguments being passed) for that call.
 *
 */
final class TraceEntry {

    /** The caller of the entry (function's name). */
    private String name;

    /** The information associated with this entry. */
    private Object value;

    /** The time the entry was called. */
    private long timestamp;

    /**
     * Creates an trace call entry.
     *
     * @param name The name of the call being traced.
     * @param value Custom information associated with the entry.
     */
    public TraceEntry(final String name, final Object value) {
        this.name = name;
        this.value = value;
        // The timestamp is fixed at push time; the elapsed time is worked out later, when the
        // entry is printed.
        this.timestamp = Time.currentTimeMillis();
    }

    /**
     * Returns the string representation of this trace entry instance.
     *
     * @return The string representation.
     */
    @Override
    public final String toString() {
        final long now = Time.currentTimeMillis();

        // The number format follows the default locale, so the decimal separator depends on the
        // JVM settings.
        final NumberFormat format = NumberFormat.getNumberInstance();
        format.setMaximumFractionDigits(3);  // in seconds
        // Milliseconds become seconds, e.g. 1234 ms shows as 1.234.
        double delta = ((double) (now - timestamp)) / 1000;
        // value is turned into text here, at print time, so changes made to it after the push show
        // up in the output.
        return DateTime.format(new Date(timestamp), true) + " [" +
            format.format(delta) + " sec(s) ago]: " + name + ": " + value;
    }
}
