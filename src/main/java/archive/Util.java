package archive;

import arc.mf.aterm.ExInvalidArgument;
import arc.network.secure.CertificateUtil;
import arc.streams.StreamCopy;

import java.awt.Container;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HexFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import javax.swing.Spring;
import javax.swing.SpringLayout;

/**
 * Static helpers for text, collections, arrays, exceptions, files and Swing layout.
 */
public class Util {

    /**
     * Characters that escape(text, esc) prefixes, and that make a word not simple for the shell.
     */
    private static final String SHELL_SPECIALS = "\\\"'<>[]{}$;|&";

    protected Util() {
    }

    // ---- text ----

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * Not null and not only whitespace.
     */
    public static boolean hasText(String s) {
        return s != null && s.trim().length() > 0;
    }

    public static boolean isBlank(String s) {
        return !hasText(s);
    }

    /**
     * Null-safe equality; arrays are compared by content.
     */
    public static boolean isEqual(Object a, Object b) {
        return Objects.deepEquals(a, b);
    }

    /**
     * The string forms are equal, ignoring case. Two nulls match.
     */
    public static boolean matches(Object a, Object b) {
        if (a == null || b == null) {
            return a == b;
        }
        return a.toString().equalsIgnoreCase(b.toString());
    }

    /**
     * Numbers are compared by value and strings as text; any other pair gives Integer.MIN_VALUE
     * (not comparable here).
     */
    public static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof String && b instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        return Integer.MIN_VALUE;
    }

    /**
     * Compares two values as numbers when both are numbers, else as text, so "9" comes before "10".
     */
    public static int compareNumbersOrText(String a, String b) {
        try {
            return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
        } catch (NumberFormatException e) {
            return a.compareTo(b);
        }
    }

    /**
     * Puts a backslash before each backslash, single and double quote, for use inside a quoted
     * literal.
     */
    public static String escape(String s) {
        StringBuilder sb = new StringBuilder(s.length() + 8);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' || c == '\'' || c == '"') {
                sb.append('\\');
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Puts esc before each character the shell treats specially, e.g. a<b → a\<b with "\\".
     */
    public static String escape(String text, String esc) {
        StringBuilder sb = new StringBuilder(text.length() + 8);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (SHELL_SPECIALS.indexOf(c) != -1) {
                sb.append(esc);
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Undoes escape within a literal that was delimited by quote: \x gives x, and a doubled quote
     * gives one quote.
     */
    public static String unescape(String s, char quote) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' || (c == quote && i + 1 < s.length() && s.charAt(i + 1) == quote)) {
                if (++i == s.length()) {
                    throw new IllegalArgumentException("Unterminated escape at the end of: " + s);
                }
                c = s.charAt(i);
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Appends pad until s is at least width characters long.
     */
    public static String padRight(String s, int width, String pad) {
        StringBuilder sb = new StringBuilder(s);
        while (sb.length() < width) {
            sb.append(pad);
        }
        return sb.toString();
    }

    /**
     * One or more digits and nothing else.
     */
    public static boolean isNumeric(String s) {
        if (isEmpty(s)) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isDigit(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Text the shell takes as one word as it is: not empty, no whitespace and no special character.
     */
    public static boolean isSimple(String text) {
        if (isEmpty(text)) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.isWhitespace(c) || SHELL_SPECIALS.indexOf(c) != -1) {
                return false;
            }
        }
        return true;
    }

    /**
     * A single host-like name: letters, digits, '.', '-' and '_' only (no port, user or brackets).
     */
    public static boolean isPlainHost(String s) {
        return s != null && s.matches("[A-Za-z0-9._-]+");
    }

    /**
     * Hex SHA-256 digest of the UTF-8 bytes of text.
     */
    public static String digest(String text) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(d.length * 2);
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Throwable t) {
            throw wrap(t);
        }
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
     * The printed stack trace of t, causes included.
     */
    public static String stackTrace(Throwable t) {
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    public static int signOf(long v) {
        return Long.signum(v);
    }

    /**
     * All bits of flag are set in mode.
     */
    public static boolean hasFlag(int mode, int flag) {
        return (mode & flag) == flag;
    }

    // ---- collections and arrays ----

    public static boolean isEmpty(Collection c) {
        return c == null || c.isEmpty();
    }

    public static boolean isNotEmpty(Collection c) {
        return !isEmpty(c);
    }

    /**
     * 0 for null.
     */
    public static int size(Collection c) {
        return c == null ? 0 : c.size();
    }

    /**
     * 0 for null.
     */
    public static int count(Object[] a) {
        return a == null ? 0 : a.length;
    }

    /**
     * Adds o to l, creating the list when l is null, and returns the list.
     */
    public static <T> List<T> append(List<T> l, T o) {
        if (l == null) {
            l = new ArrayList<T>();
        }
        l.add(o);
        return l;
    }

    /**
     * A new list with the items of a, then those of b; null when both are null.
     */
    public static List combine(List a, List b) {
        if (a == null && b == null) {
            return null;
        }
        List l = new ArrayList();
        if (a != null) {
            l.addAll(a);
        }
        if (b != null) {
            l.addAll(b);
        }
        return l;
    }

    /**
     * A modifiable list of the items of a.
     */
    public static <T> List<T> asList(T[] a) {
        return new ArrayList<T>(Arrays.asList(a));
    }

    /**
     * The items of a, then those of b; either may be null.
     */
    public static String[] concat(String[] a, String[] b) {
        if (a == null) {
            return b;
        }
        if (b == null) {
            return a;
        }
        String[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    /**
     * Items from (inclusive) to to (exclusive).
     */
    public static String[] subArray(String[] a, int from, int to) {
        return Arrays.copyOfRange(a, from, to);
    }

    public static char[] copyChars(char[] a) {
        return a == null ? null : a.clone();
    }

    /**
     * v when it is of like's class, else null.
     */
    public static Object castOrNull(Object v, Comparable like) {
        return like.getClass().isInstance(v) ? v : null;
    }

    /**
     * The items' string forms, separated by commas.
     */
    public static String join(Collection c) {
        StringBuilder sb = new StringBuilder();
        if (c != null) {
            for (Iterator it = c.iterator(); it.hasNext();) {
                sb.append(it.next());
                if (it.hasNext()) {
                    sb.append(", ");
                }
            }
        }
        return sb.toString();
    }

    // ---- exceptions ----

    /**
     * Throws t unchanged without declaring it; callers write throw wrap(t).
     */
    @SuppressWarnings("unchecked")
    public static <T extends Throwable> RuntimeException wrap(Throwable t) throws T {
        throw (T) t;
    }

    /**
     * Throws ExInvalidArgument unless args holds min to max arguments (null counts as none).
     */
    public static void checkArgs(String cmd, String[] args, int min, int max) {
        int n = count(args);
        if (n < min || n > max) {
            throw new ExInvalidArgument(String.format(
                    "Command '%s' expects %d to %d argument(s), but %d were given.", cmd, min, max, n));
        }
    }

    // ---- streams and files ----

    /**
     * Reads an HTTP message head (request or status line, then headers up to the blank line) and
     * gives it with its body still in the reader. Null when the stream ends before a line.
     */
    public static arc.http.HttpRequest parseRequest(LineReader in) throws IOException {
        if (!in.readNext()) {
            return null;
        }
        String first = in.readLine();
        String second = in.readLine();
        String third = in.readLine();
        // A status line ("HTTP/1.1 200 OK") starts with the version; a request line ends with it.
        String url = first.startsWith("HTTP/") ? null : second;
        String version = first.startsWith("HTTP/") ? first : third;
        List headers = new ArrayList();
        while (in.readNext()) {
            String line = in.buffer.toString();
            int i = line.indexOf(':');
            if (i != -1) {
                headers.add(new HeaderEntry(line.substring(0, i).trim(), line.substring(i + 1).trim()));
            }
        }
        return new arc.http.HttpRequest(0, 0, url, version, null, headers, in);
    }

    /**
     * Fills buf from in; throws EOFException when in ends first.
     */
    public static void readFully(InputStream in, byte[] buf) throws IOException {
        int off = 0;
        while (off < buf.length) {
            int n = in.read(buf, off, buf.length - off);
            if (n == -1) {
                throw new EOFException("End of stream after " + off + " of " + buf.length + " byte(s)");
            }
            off += n;
        }
    }

    /**
     * The whole of in as UTF-8 text.
     */
    public static String readContents(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            StreamCopy.copySource(in, out);
            return out.toString(StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    /**
     * Prints each item on a line of its own, after indent tabs.
     */
    public static void writeList(List items, PrintStream out, int indent) {
        String prefix = "\t".repeat(indent);
        for (Object item : items) {
            out.println(prefix + item);
        }
    }

    /**
     * The offset of the first byte in which the files differ; when one file is a prefix of the
     * other, the length of the shorter. -1 when the files are equal.
     */
    public static long firstDifference(File a, File b) throws IOException {
        try (InputStream ia = new BufferedInputStream(new FileInputStream(a));
                InputStream ib = new BufferedInputStream(new FileInputStream(b))) {
            for (long pos = 0;; pos++) {
                int ca = ia.read();
                int cb = ib.read();
                if (ca != cb) {
                    return pos;
                }
                if (ca == -1) {
                    return -1;
                }
            }
        }
    }

    /**
     * Splits src into parts of at most size bytes, named src's name + ".1", ".2", ... in dir.
     * Returns the number of parts.
     */
    public static long split(File src, File dir, long size) throws IOException {
        long parts = 0;
        try (InputStream in = new FileInputStream(src)) {
            for (long left = src.length(); left > 0; left -= size) {
                try (OutputStream out = new FileOutputStream(new File(dir, src.getName() + "." + (++parts)))) {
                    StreamCopy.copyLength(in, out, Math.min(size, left));
                }
            }
        }
        return parts;
    }

    /**
     * Joins the parts base + ".1", ".2", ... (as written by split) into a file of base's name in
     * dir. Returns the number of parts; 0 when there is no first part.
     */
    public static long join(File base, File dir) throws IOException {
        File first = new File(base.getPath() + ".1");
        if (!first.exists()) {
            return 0;
        }
        long parts = 0;
        try (OutputStream out = new FileOutputStream(new File(dir, base.getName()))) {
            File part;
            while ((part = new File(base.getPath() + "." + (parts + 1))).exists()) {
                try (InputStream in = new FileInputStream(part)) {
                    StreamCopy.copyLength(in, out, part.length());
                }
                parts++;
            }
        }
        return parts;
    }

    /**
     * The two paths name the same file (compared in canonical form).
     */
    public static boolean samePath(String a, String b) {
        try {
            return new File(a).getCanonicalPath().equals(new File(b).getCanonicalPath());
        } catch (IOException e) {
            return new File(a).getAbsolutePath().equals(new File(b).getAbsolutePath());
        }
    }

    // ---- trust and identity entries ----

    /**
     * The certificates in in: one or more, DER encoded, binary or base 64.
     */
    public static Collection<Certificate> readCertificates(InputStream in) {
        try {
            return (Collection<Certificate>) CertificateFactory.getInstance("X.509").generateCertificates(in);
        } catch (CertificateException e) {
            throw new CertificateUtil.ExCertificateProblem("Could not read certificates", e);
        }
    }

    /**
     * Lists the entries, one element each: identity for an entry with a private key, certificate
     * for the others, with its id, whether its dates of use hold now, and its subject's name.
     */
    public static void writeCollection(XmlWriterBase w, Collection entries) {
        for (Object o : entries) {
            TrustEntry e = (TrustEntry) o;
            w.add(entryName(e), entryAttributes(e), e.getSubject());
        }
    }

    /**
     * Describes each of the entries as writeEntry does.
     */
    public static void writeEntries(XmlWriterBase w, Collection entries) throws NoSuchAlgorithmException, CertificateEncodingException {
        for (Object o : entries) {
            writeEntry(w, (TrustEntry) o);
        }
    }

    /**
     * Describes the entry: its element as listed, holding its name, and the subject, issuer, serial
     * number, dates of use and SHA-256 fingerprint of its certificate; for an identity, its key's
     * algorithm and one certificate element for each certificate of its chain.
     */
    public static void writeEntry(XmlWriterBase w, TrustEntry e) throws NoSuchAlgorithmException, CertificateEncodingException {
        w.push(entryName(e), entryAttributes(e));
        w.add("name", null, e.getSubject());
        if (e instanceof TrustEntryWithKey) {
            w.add("key", new String[] { "algorithm", ((TrustEntryWithKey) e).getPrivateKey().getAlgorithm() }, null);
            for (X509Certificate c : ((TrustEntryWithKey) e).getChain()) {
                w.push("certificate", null);
                writeCertificate(w, c);
                w.pop();
            }
        } else {
            writeCertificate(w, e.getCertificate());
        }
        w.pop();
    }

    private static String entryName(TrustEntry e) {
        return e instanceof TrustEntryWithKey ? "identity" : "certificate";
    }

    private static String[] entryAttributes(TrustEntry e) {
        return new String[] { "id", e.getAlias(), "trusted", String.valueOf(e.isTrusted()) };
    }

    private static void writeCertificate(XmlWriterBase w, X509Certificate c) throws NoSuchAlgorithmException, CertificateEncodingException {
        w.add("subject", null, c.getSubjectX500Principal().getName());
        w.add("issuer", null, c.getIssuerX500Principal().getName());
        w.add("serial-number", null, c.getSerialNumber().toString(16));
        w.add("valid-from", null, arc.utils.DateTime.format(c.getNotBefore(), false));
        w.add("valid-to", null, arc.utils.DateTime.format(c.getNotAfter(), false));
        byte[] d = MessageDigest.getInstance("SHA-256").digest(c.getEncoded());
        w.add("fingerprint", new String[] { "algorithm", "SHA-256" }, HexFormat.ofDelimiter(":").withUpperCase().formatHex(d));
    }

    // ---- Swing ----

    /**
     * Lays the first rows * cols children of parent (which has a SpringLayout) out in a grid, each
     * column as wide as its widest cell and each row as high as its highest, starting at
     * (initialX, initialY) with xPad and yPad between cells.
     */
    public static void layoutGrid(Container parent, int rows, int cols, int initialX, int initialY, int xPad,
            int yPad) {
        SpringLayout layout = (SpringLayout) parent.getLayout();
        SpringLayout.Constraints pCons = layout.getConstraints(parent);
        pCons.setConstraint(SpringLayout.EAST, lineUp(layout, parent, cols, rows, true, initialX, xPad));
        pCons.setConstraint(SpringLayout.SOUTH, lineUp(layout, parent, rows, cols, false, initialY, yPad));
    }

    /**
     * Places the columns (or rows) of the grid one after the other from start; returns where the
     * last one ends.
     */
    private static Spring lineUp(SpringLayout layout, Container parent, int lines, int cells, boolean columns,
            int start, int pad) {
        Spring pos = Spring.constant(start);
        for (int i = 0; i < lines; i++) {
            SpringLayout.Constraints[] line = new SpringLayout.Constraints[cells];
            Spring size = Spring.constant(0);
            for (int j = 0; j < cells; j++) {
                line[j] = layout.getConstraints(parent.getComponent(columns ? j * lines + i : i * cells + j));
                size = Spring.max(size, columns ? line[j].getWidth() : line[j].getHeight());
            }
            for (SpringLayout.Constraints c : line) {
                if (columns) {
                    c.setX(pos);
                    c.setWidth(size);
                } else {
                    c.setY(pos);
                    c.setHeight(size);
                }
            }
            pos = Spring.sum(pos, Spring.sum(size, Spring.constant(pad)));
        }
        return pos;
    }

    /**
     * The element and path a path function reads: with one argument the path from the thread's
     * EvaluationContext element, with two the element (argument 0) and the path (argument 1).
     * Null when either evaluates to null.
     */
    public static NodePath resolvePath(arc.function.NamedFunction f) throws arc.dtype.HierarchicalId.ExNotHierarchicalId,
            arc.dtype.XmlDocType.ExInvalid, arc.function.FunctionErrorException, arc.function.MissingElementContextException,
            arc.xml.XmlDoc.ExInvalidPathSyntax, arc.xml.XmlDoc.ExParseError, arc.xml.xpath.ExSyntaxError,
            arc.xml.xpath.XPath.ExInvalid, java.text.ParseException, javax.xml.parsers.ParserConfigurationException,
            org.xml.sax.SAXException {
        XmlElement node;
        Object path;
        if (f.getArgumentCount() == 1) {
            EvaluationContext context = EvaluationContext.current();
            if (context == null || context.getDelegate() == null) {
                throw new arc.function.MissingElementContextException(
                    "Function " + f.getName() + " needs an element to work on, and none is set");
            }
            node = context.getDelegate();
            path = f.getArgument(0).evaluate();
        } else {
            node = (XmlElement) f.getArgument(0).evaluate();
            path = f.getArgument(1).evaluate();
        }
        if (node == null || path == null) {
            return null;
        }
        return new NodePath(node, path.toString());
    }

    /**
     * Simplifies each function of a compiled expression (see NamedFunction.optimize).
     */
    public static Expression optimize(Expression e) throws arc.function.NamedFunction.InvalidNumberOfArguments {
        if (e instanceof ExpressionSequence) {
            List items = ((ExpressionSequence) e).items;
            for (int i = 0; i < items.size(); i++) {
                items.set(i, optimize((Expression) items.get(i)));
            }
            return e;
        }
        return e instanceof arc.function.NamedFunction ? ((arc.function.NamedFunction) e).optimize() : e;
    }

    /**
     * The root element of the XML text of s; null for null.
     */
    public static XmlElement parseXml(Object s) throws arc.xml.XmlDoc.ExParseError {
        return s == null ? null : new arc.xml.XmlDoc().parse(s.toString());
    }
}
