package archive;

import java.io.PrintStream;
import java.text.SimpleDateFormat;

/**
 * Writes formatted log lines to a stream.
 */
public final class LogPrinter {

    /** Per-tag flags; not consulted when printing. */
    private static final boolean[] INCLUDE_TAGS = {true, true, true,
                                                   true, true, true,
                                                   true, true, true,};

    /**
     * Prints a log message to the stream.
     * The format is
     * <pre>[thread-id thread-name]:dd-MMM-yyyy HH:mm:ss.SSS:TAG:message</pre>
     *
     * @param printer A stream to write the message to.
     * @param tag   Not used; the line is always tagged ERROR.
     * @param message The message to write.
     */
    public static void printLog(final PrintStream printer,
                                final int tag, final String message) {

        // the level of every line is fixed at ERROR
        final int logLevel = 1;
        // Always null, so the details field is never written and every line goes straight from the
        // thread bracket to the date.
        final String details = null;

        // prepare a string buffer
        final StringBuffer buffer = new StringBuffer(1024);
        // The prefix holds the thread id and name, e.g. "[12 main]:", so lines from concurrent
        // threads can be told apart.
        final Thread tId = Thread.currentThread();
        buffer.append("[").append(tId.getId()).append(
            " ").
            append(tId.getName()).
            append("]").append(":");

        // optional details
        if (details != null) {
            buffer.append(details).append(":");
        }

        // append the date => "dd-MMM-yyyy HH:mm:ss.SSS"
        buffer.append(new SimpleDateFormat(
             "dd-MMM-yyyy HH:mm:ss.SSS").format(Time.currentDate()))
            .append(":");

        // append the tag => "TAG"
        String tagName = null;
        // logLevel is fixed at 1, so only the ERROR case is ever taken; the other labels and the
        // UNKNOWN fallback are unreachable as written.
        switch (logLevel) {
            case 0: tagName = "AUTH"; break;
            case 1: tagName = "ERROR"; break;
            case 2: tagName = "WARN"; break;
            case 3: tagName = "INFO"; break;
            case 4: tagName = "IN"; break;
            case 5: tagName = "OUT"; break;
            case 6: tagName = "EXEC-TIME"; break;
            case 7: tagName = "NESTED"; break;
            case 8: tagName = "DEBUG"; break;
            default: tagName = "UNKNOWN"; break;
        }

        // Every field is followed by a colon, so a colon inside the message cannot be told apart
        // from a separator.
        buffer.append(tagName).append(":");

        // append the message => "message"
        buffer.append(message);

        // write to the printer.
        printer.println(buffer.toString());

    }

}
