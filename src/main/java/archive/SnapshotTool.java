package archive;

import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Date;
import java.util.Vector;

import net.sf.saxon.expr.Expression;

/**
 * Wraps an InputStream with an optional read buffer and also holds the command-line snapshot entry
 * point and static cardinality helpers. Cardinality values are bit sets: bit 13 marks zero, bit 14
 * marks one and bit 15 marks more than one.
 */
public class SnapshotTool {

    /** The stream wrapped by this filter. */
    private InputStream input;

    /** The position of the next byte to read from this stream buffer (ignored if <code>buffer == null</code>). */
    int position;

    /** The buffer used by this filter, or null when reads go straight to the underlying stream. */
    byte[] buffer;

    /** The number of bytes currently in this streams buffer (ignored if <code>buffer == null</code>). */
    private int count;

    /** The total number of bytes read on this stream. */
    private long totalBytes;

    /**
     * Constructs a new stream buffer over the given input stream. No buffer is allocated, so
     * reads are passed on to the underlying stream.
     */
    public SnapshotTool(InputStream input) {
        this.input = input;
        this.buffer = null;
        this.position = 0;
        this.count = 0;
        this.totalBytes = 0;
    }

    /**
     * Returns the available bytes from this buffered stream.
     */
    public final int available() {
        // Only meaningful when a buffer is set. With a null buffer both fields stay zero, so this
        // returns 0.
        return count - position;
    }

    /**
     * Resets the buffer index to the start of the buffer and discards the buffered data.
     */
    public final void reset() {
        // Buffered bytes are dropped, not rewound. Any later read goes back to the underlying
        // stream for new data.
        position = 0;
        count = 0;
    }

    /**
     * Fills the given array from this buffered stream with up to <code>length</code> bytes
     * starting at <code>offset</code>. Returns the number of bytes read which could be zero
     * if nothing is currently buffered.
     */
    private int readBuffered(byte[] b, int offset, int length) {
        int available = 0;
        // Returns 0 rather than -1 when nothing is buffered, so callers must fill() before
        // treating 0 as a short read.
        if ((available = available()) == 0)
            return 0;
        // Copies at most the requested length and leaves the rest of the buffer for the next call.
        if (available > length)
            available = length;
        System.arraycopy(buffer, position, b, offset, available);
        position += available;
        return available;
    }

    /**
     * Fills this stream's buffer with the next bytes from the underlying stream unless unread data
     * is still buffered. Returns the number of bytes in the buffer, or -1 at the end of the stream.
     */
    int fill() throws IOException {
        // Returns early while unread bytes remain, so a fill never overwrites data that has not
        // been consumed.
        if (position < count)
            return count;
        count = input.read(buffer, 0, buffer.length);
        // At end of stream count is -1, so totalBytes drops by one and available() returns -1 -
        // position until the next fill or reset.
        totalBytes += count;
        position = 0;
        return count;
    }

    /**
     * Attempts to fill the given array with the next available data from this stream (which
     * may be partially buffered by this stream). Returns the number of bytes read or throws
     * an EOFException.
     */
    public final int readFully(byte[] b, int offset, int length, boolean exactReadRequired) throws IOException {

        // If buffer is null
        if (buffer == null) {

            // If performing an exact read
            if (exactReadRequired) {
                // The underlying read may return fewer bytes than asked for, so the loop keeps
                // reading until length bytes have arrived or the stream ends.
                int bytesRemaining = length;
                while (bytesRemaining > 0) {
                    int lengthRead;
                    // A -1 before all bytes arrive means the stream ended early. That is reported
                    // as EOFException, never as a short count.
                    if ((lengthRead = input.read(b, offset, bytesRemaining)) == -1) {
                        throw new EOFException();
                    }
                    if ((bytesRemaining -= lengthRead) == 0) {
                        return length;
                    }
                    offset += lengthRead;
                }
                return length;
            }

            // Just forward the read request
            else
                return input.read(b, offset, length);
        }

        // Read what we can from the buffer
        int bytesRead;
        int bytesRemaining = length;
        // Buffered bytes are used first so the output keeps stream order. This call may yield 0
        // when the buffer is empty.
        bytesRemaining -= (bytesRead = readBuffered(b, offset, length));

        while (bytesRemaining > 0) {

            // Moves offset past the bytes placed by the previous pass. The first pass moves it
            // past the readBuffered result.
            offset += bytesRead;

            // If remaining data greater than buffer size, just read directly into the users array from the underlying stream
            if (bytesRemaining > buffer.length) {

                // These bytes bypass fill(), so they are not added to totalBytes.
                if ((bytesRead = input.read(b, offset, bytesRemaining)) == -1) {
                    throw new EOFException("Could not read " + length + " byte(s) as expected");
                }
            }

            // Fill buffer and read into the user's buffer for the bulk read request
            else if (fill() == -1) {
                throw new EOFException("Could not read " + length + " byte(s) as expected");
            }

            // Otherwise read from the buffer into the user's array for the bulk read
            else {
                bytesRead = readBuffered(b, offset, bytesRemaining);
            }
            bytesRemaining -= bytesRead;
        }
        // On success the exact requested length is returned. The buffered path never returns a
        // short count.
        return length;
    }

    /**
     * Command line entry point: snapshots the given directories into the output file.
     */
    public static void main(String[] args) {

        // Make sure there arguments
        if (args == null || args.length == 0) {
            System.err.println("Error: snapshot: missing arguments");
            printUsage(System.err);
            System.exit(1);
        }

        // Parse arguments
        Vector dirs = null;
        Vector extensions = null;
        String outputFile = null;
        String since = null;
        // Long.MAX_VALUE is the default and lets the checksum cover whole files. Per the usage
        // text, 0 disables it.
        long checkSumBytesCount = Long.MAX_VALUE;

        for (int i = 0; i < args.length; i++) {

            // Should help be displayed ?
            if (args[i].equalsIgnoreCase("-help")) {
                printUsage(System.out);
                System.exit(0);
            }

            // Adding an extension ?
            else if (args[i].equalsIgnoreCase("-e")) {
                // Each value option takes the next argument, so i is advanced here and checked
                // against the array length before use.
                i++;
                if (i >= args.length) {
                    System.err.println("Error: snapshot: missing value for extension argument '-e'");
                    printUsage(System.err);
                    System.exit(1);
                }
                if (extensions == null)
                    extensions = new Vector();
                extensions.add(args[i]);
            }

            // Specified a since date argument
            else if (args[i].equalsIgnoreCase("-since")) {
                i++;
                if (i >= args.length) {
                    System.err.println("Error: snapshot: missing value for since argument '-since'");
                    printUsage(System.err);
                    System.exit(1);
                }
                // Only one -since is accepted. Repeating it exits with an error instead of
                // replacing the earlier value.
                if (since != null) {
                    System.err.println("Error: snapshot: only one '-since' option supported.");
                    printUsage(System.err);
                    System.exit(1);
                }
                since = args[i];
            }

            // Adding a directory to scan?
            else if (args[i].equalsIgnoreCase("-d")) {
                i++;
                if (i >= args.length) {
                    System.err.println("Error: snapshot: missing value for directory argument '-d'");
                    printUsage(System.err);
                    System.exit(1);
                }
                if (dirs == null)
                    dirs = new Vector();
                dirs.add(args[i]);
            }

            // Set the number of bytes to include in any checksum
            else if (args[i].equalsIgnoreCase("-cslen")) {
                i++;
                if (i >= args.length) {
                    System.err.println("Error: snapshot: missing value for check sum argument '-csum'");
                    printUsage(System.err);
                    System.exit(1);
                }
                try {
                    checkSumBytesCount = Long.parseLong(args[i]);
                }
                catch (Throwable e) {
                    System.err.println("Error: snapshot: cannot convert csum length argument '-cslen' to long integer: " + e.getMessage());
                    System.exit(1);
                }
            }

            // Invalid option?
            else if (args[i].startsWith("-")) {
                System.err.println("Error: snapshot: invalid option: " + args[i]);
                printUsage(System.err);
                System.exit(1);
            }

            // Specified the output file ?
            else if (outputFile == null)
                outputFile = args[i];

            // Invalid argument?
            else {
                System.err.println("Error: snapshot: invalid argument " + args[i]);
                printUsage(System.err);
                System.exit(1);
            }
        }

        // Verify all of the arguments are ok
        FileOutputStream outputStream = null;
        if (outputFile == null) {
            System.err.println("Error: snapshot: missing output file name.");
            printUsage(System.err);
            System.exit(1);
        }
        File f = new File(outputFile);
        try {
            // The output file is opened, and so truncated, before the scan starts, even if later
            // steps fail.
            outputStream = new FileOutputStream(f);
        }
        catch (Throwable e) {
            System.err.println("Error: snapshot: cannot open output file (" + f.getAbsolutePath() + "): " + e.getMessage());
            System.exit(1);
        }

        // Now snapshot the directories
        try {

            // Create the scan options object
            ScanOptions scanOptions = new ScanOptions();
            if (dirs != null) {
                for (int i = 0; i < dirs.size(); i++) {
                    File dir = new File(dirs.get(i).toString());
                    // Roots and suffixes stay null when no -d or -e was given. Per the usage text,
                    // that means all accessible storage and all files.
                    if (scanOptions.roots == null)
                        scanOptions.roots = new Vector();
                    scanOptions.roots.add(dir);
                }
            }
            if (extensions != null) {
                for (int i = 0; i < extensions.size(); i++) {
                    String ext = extensions.get(i).toString();
                    if (scanOptions.suffixes == null)
                        scanOptions.suffixes = new Vector();
                    scanOptions.suffixes.add(ext);
                }
            }
            Vector<ScanOptions> scanOptionsList = new Vector<ScanOptions>(1);
            scanOptionsList.add(scanOptions);

            // If there is a since date attempt to parse it
            long sinceMillis = 0;
            if (since != null) {
                try {
                    Date sinceDate = DateType.parseDateLenient(since);
                    sinceMillis = sinceDate.getTime();
                }
                catch (Throwable e) {
                    System.err.println("Error: snapshot: cannot parse since date for option '-since': " + e.getMessage());
                    System.exit(1);
                }
            }

            // Loaded before the writer is created so that scanning can use native support.
            NativeSupport.loadNative();

            // Create the archive walker
            ArchiveWriter arcWriter = new ArchiveWriter();
            arcWriter.verbose = true;
            arcWriter.checksumLimit = checkSumBytesCount;

            // Initiate the scan
            ElapsedTimer timer = new ElapsedTimer();
            timer.startTime = Time.currentTimeMillis();
            long scanCount = arcWriter.writeArchive(outputStream, sinceMillis, scanOptionsList);
            TimeSpan elapsed = timer.elapsed();
            // Converts bytes to binary gigabytes: 1073741824 bytes is 1.0.
            double sizeInGb = (double) arcWriter.totalBytes / (1024.0d * 1024.0d * 1024.0d);

            // Print the summary
            System.out.println("Scanned " + scanCount + " file(s) - " + sizeInGb + " GB - time of " + elapsed);
        } catch (Throwable tw) {
            System.err.println("Error: snapshot: processing error: " + tw.getClass() + ": " + tw.getMessage());
            tw.printStackTrace();
            System.exit(1);
        } finally {
            try {
                // If the output file never opened, exit has already been called. Close errors are
                // ignored so they cannot hide the scan result.
                outputStream.close();
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Display a usage message to the given output stream.
     * 
     * @param out The destination for the usage message.
     */
    public static void printUsage(PrintStream out) {
        out.println("Snapshot");
        out.println();
        out.println("  Synopsis:");
        out.println();
        out.println("    Snapshots the state of one or more directories. The snapshot");
        out.println("    files can then be loaded into Mediaflux for analysis.");
        out.println();
        out.println("  Usage:");
        out.println();
        out.println("    snapshot -help");
        out.println();
        out.println("    snapshot [-d <directory>] [-e <extension>] [-cslen <length>] [-since <date>] <output file>");
        out.println();
        out.println("  Options:");
        out.println();
        out.println("    -help   Display this help and exit.");
        out.println();
        out.println("    -d      Directory to scan. If none specified will scan all");
        out.println("            accessible storage. Many '-d' options may be specified.");
        out.println();
        out.println("    -e      File extension to include. If none specified, then will");
        out.println("            snapshot all files. Many '-e' options may be specified.");
        out.println();
        out.println("    -cslen  The length of data used to calculate a check sum. Defaults");
        out.println("            to the length of the file. Set to zero to disable check sum");
        out.println("            computation.");
        out.println();
        out.println("    -since  Snapshot files modified since the given date. If not");
        out.println("            specified, all files are scanned and recorded.");
        out.println();
    }

    /**
     * Compare two object values of related classes that are both comparable.
     * 
     * @param v1 A value.
     * @param v2 A value.
     * @return Less than zero if v1 less than v2, zero if the same, and greater than zero if v1 greater than v2,
     *         or Integer.MIN_VALUE if they cannot be compared.
     */
    public static int compareValues(Object v1, Object v2) {

        // If not assignable then not comparable
        if (!v1.getClass().isAssignableFrom(v2.getClass()) && !v2.getClass().isAssignableFrom(v1.getClass())) {
            return Integer.MIN_VALUE;
        }
        if (v1 instanceof Comparable && v2 instanceof Comparable) {
            // The compareTo result is returned as is, so a legitimate Integer.MIN_VALUE from it
            // cannot be told apart from the not-comparable result.
            return ((Comparable) v1).compareTo(v2);
        }
        return Integer.MIN_VALUE;
    }

    /**
     * Compares the two given values directly if their classes are related, else it compares their string values.
     * 
     * @param v1 A value.
     * @param v2 A value.
     * @return Less than zero if v1 less than v2, zero if the same, and greater than zero if v1 greater than v2,
     *         or Integer.MIN_VALUE if related values are not comparable.
     */
    public static int compareWithFallback(Object v1, Object v2) {

        // If not assignable then compare the string forms
        if (!v1.getClass().isAssignableFrom(v2.getClass()) && !v2.getClass().isAssignableFrom(v1.getClass())) {
            // Unrelated classes are ordered by their toString forms. For example, Integer 10
            // against the String "9" compares "10" with "9" and gives a negative result.
            return v1.toString().compareTo(v2.toString());
        }
        if (v1 instanceof Comparable && v2 instanceof Comparable) {
            return ((Comparable) v1).compareTo(v2);
        }
        return Integer.MIN_VALUE;
    }

    /**
     * Cardinality: repeatable.
     * 
     * @param s The cardinality.
     * @return True if the cardinality is repeatable, i.e. can have multiple values.
     */
    public static boolean isRepeatable(int s) {
        // Tests bit 15, value 32768, the more-than-one flag.
        if ((s & 1 << 15) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Resolves whether the given node is repeatable. Wrapping nodes are followed to the node they wrap.
     * 
     * @param dataType A node.
     * @return True if the resolved cardinality is repeatable.
     */
    public static boolean resolveRepeatable(Expression dataType) {

        // Follows shortcut, wrapper, proxy and reference nodes until none remain, then reads the
        // final node's cardinality. A cycle among these would loop forever.
        Expression dt = dataType;
        while (true) {
            if (dt instanceof ShortcutNode) {
                ShortcutNode st = (ShortcutNode) dt;
                NodeTarget stt = st.shortcutTarget();
                // A shortcut whose target is not a LinkNode falls through to the wrapper checks
                // below.
                if (stt instanceof LinkNode) {
                    LinkNode ltt = (LinkNode) stt;
                    dt = ltt.linkedNode();
                    continue;
                }
            }
            if (dt instanceof WrapperNode) {
                WrapperNode dtw = (WrapperNode) dt;
                dt = dtw.wrappedNode();
                continue;
            }
            else if (dt instanceof ProxyNode) {
                ProxyNode dtp = (ProxyNode) dt;
                dt = dtp.proxiedNode();
                continue;
            }
            else if (dt instanceof ReferenceNode) {
                ReferenceNode dtr = (ReferenceNode) dt;
                dt = dtr.referencedNode();
                continue;
            }
            else {
                break;
            }
        }
        return isRepeatable(dt.getCardinality());
    }

    /**
     * Cardinality: optional.
     * 
     * @param s The cardinality.
     * @return True if the cardinality is optional, i.e. zero or one.
     */
    public static boolean isOptional(int s) {
        // Tests bit 13, value 8192, the zero flag.
        if ((s & 1 << 13) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Merges the flags of two cardinalities. A repeatable optional result becomes zero or more.
     * 
     * @param v1 A cardinality.
     * @param v2 Another cardinality.
     * @return The merged cardinality.
     */
    public static int mergeFlags(int v1, int v2) {
        int s = v1 | v2;
        // Only the exact combination of bits 15 and 13 (40960) gains bit 14, giving 57344, zero or
        // more. Any other union is returned unchanged.
        if (s == ((1 << 15) | (1 << 13))) {
            return ((1 << 15) | (1 << 14) | (1 << 13));
        }
        return s;
    }

    /**
     * Combines the cardinality of the given values.
     * 
     * @param v1 A value.
     * @param v2 Another value.
     * @return The value cardinality.
     */
    public static int combineCardinality(int v1, int v2) {

        // Exactly zero (8192) is the identity for this combination: the other value is returned as
        // is.
        if (v1 == (1 << 13)) {
            return v2;
        }
        if (v2 == (1 << 13)) {
            return v1;
        }
        // Any other pair gives one or more (49152). The result becomes zero or more (57344) only
        // when both inputs allow zero.
        int mv = (1 << 15) | (1 << 14);
        if (isOptional(v1) && isOptional(v2)) {
            mv |= (1 << 13);
        }
        return mv;
    }

    public static boolean containsAll(final int superset, final int subset) {
        // True when every bit of subset is also set in superset. For example, 57344 contains
        // 24576, but 24576 does not contain 49152.
        if ((superset | subset) == superset) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Computes (set theoretically) the intersection cardinality of the two given values.
     * 
     * @param v1 A value.
     * @param v2 Another value.
     * @return The cardinality.
     */
    public static int intersectCardinality(int v1, int v2) {
        // Exactly zero wins over everything.
        if (v1 == (1 << 13) || v2 == (1 << 13)) {
            return 1 << 13;
        }
        // Exactly one (16384) returns the other value unchanged.
        if (v2 == (1 << 14)) {
            return v1;
        }
        if (v1 == (1 << 14)) {
            return v2;
        }
        // Only identical zero-or-one or one-or-more pairs are kept. Every other pair gives the
        // value built below, which is 57344 because OR-ing bit 15 twice adds nothing.
        if (v1 == ((1 << 14) | (1 << 13)) && v2 == ((1 << 14) | (1 << 13))) {
            return ((1 << 14) | (1 << 13));
        }
        if (v1 == ((1 << 15) | (1 << 14)) && v2 == ((1 << 15) | (1 << 14))) {
            return ((1 << 15) | (1 << 14));
        }
        return ((1 << 15) | (1 << 14) | (1 << 13) | (1 << 15));
    }

    /**
     * Describes the given cardinality value.
     * 
     * @param v The value.
     * @return A string like 'one' or 'zero or more' etc.
     */
    public static String describeCardinality(int v) {
        String details = null;
        switch (v) {
        case (1 << 13):
            details = "exactly zero";
            break;
        case (1 << 14):
            details = "exactly one";
            break;
        case (1 << 14) | (1 << 13):
            details = "zero or one";
            break;
        case (1 << 15):
            details = "more than one";
            break;
        case ((1 << 15) | (1 << 14)):
            details = "one or more";
            break;
        case ((1 << 15) | (1 << 14) | (1 << 13)):
            details = "zero or more";
            break;
        default:
            // Values outside the six known forms are shown as a numeric code instead of failing.
            details = "code " + v;
        }
        return details;
    }

    /**
     * Returns the specified cardinality symbol. Exactly zero is mapped to a degree sign, exactly one to no
     * symbol, zero or one to ?, one or more to + and zero or more to *. Any other value results in an
     * assertion error.
     * 
     * @param cardinality The cardinality value.
     * @return A string symbol representation of the cardinality.
     */
    public static String cardinalitySymbol(int cardinality) {
        switch (cardinality) {
        // These cases equal the shift forms used above: 8192 is 1<<13, 16384 is 1<<14, 24576 adds
        // bits 14 and 13, 49152 adds bits 15 and 14, and 57344 sets all three. More than one
        // (32768) has no symbol.
        case 8192:
            return "°";
        case 16384:
            return "";
        case 24576:
            return "?";
        case 49152:
            return "+";
        case 57344:
            return "*";
        default:
            // The error is thrown regardless of whether assertions are enabled.
            throw new AssertionError("unknown cardinality value");
        }
    }
}
