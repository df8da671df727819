package arc.mf.client;

import archive.ArchiveItem;
import archive.ClientInfo;
import archive.DimeReader;
import archive.DirectoryWriter;
import archive.FileWriterSink;
import archive.MetaInputStream;
import archive.OutputSink;
import archive.RandomAccessFileStream;
import archive.ServerConnection;
import archive.SessionHook;
import archive.Tree;
import archive.Util;
import archive.XmlElement;
import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.io.File;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A client of one server: makes its sessions, and holds the state shared by every client of the
 * process (request sequence numbers, the session cache, the logon hook) and the exceptions that
 * server errors are turned into.
 */
public abstract class ServerClient {

    private static final List NO_LOGON_SERVICES = Collections.unmodifiableList(Arrays.asList(new String[] {
            "system.logon", "authentication.domain.provider.list", "authentication.domain.password.check",
            "authentication.user.password.expired.set" }));

    private static final AtomicInteger sessionGeneration = new AtomicInteger();
    private static final AtomicLong sequence = new AtomicLong();
    private static final Map sessionCache = new HashMap();

    private static ClientInfo clientInfo = null;
    private static boolean enabled = false;
    private static boolean debug = false;
    private static boolean reuseSession = false;
    private static SessionHook sessionHook = null;
    /**
     * Read timeout in milliseconds for every reply; 0 waits for as long as the reply takes.
     */
    private static int receiveTimeout = 0;

    private final String hostName;
    private boolean connected;
    private ServerConnection session;

    protected ServerClient(String hostName, boolean connected) {
        this.hostName = hostName;
        this.connected = connected;
    }

    public String getHostName() {
        return hostName;
    }

    public final void setConnected(boolean connected) {
        this.connected = connected;
    }

    /**
     * A new session (connection) to this client's server.
     */
    public abstract ServerConnection createSession();

    public ServerConnection createConnection() {
        return createSession();
    }

    /**
     * Makes the default session; a failure is reported when asked and passed on.
     */
    protected final void updateConnection(boolean logExceptions, Object unused) {
        try {
            ServerConnection s = createSession();
            synchronized (this) {
                session = s;
            }
        } catch (Throwable t) {
            if (logExceptions) {
                System.err.println("Failed to connect to " + hostName + ": " + t.getMessage());
            }
            throw sneakyThrow(t);
        }
    }

    public final ServerConnection getSession() {
        synchronized (this) {
            if (session != null) {
                return session;
            }
        }
        updateConnection(false, null);
        return session;
    }

    /**
     * Names of the output protocols this client can follow.
     */
    protected List getServiceList() {
        return Collections.EMPTY_LIST;
    }

    public final List getOutputProtocols() {
        return getServiceList();
    }

    /**
     * Input tickets for the given attachments, or null when they are to be sent with the request.
     */
    protected List processResults(ServerConnection s, List items)
            throws ExSyntaxError, XPath.ExInvalid, XmlDoc.ExInvalidPathSyntax {
        return null;
    }

    public final List resolveInputs(ServerConnection s, List attachments)
            throws ExSyntaxError, XPath.ExInvalid, XmlDoc.ExInvalidPathSyntax {
        return processResults(s, attachments);
    }

    /**
     * Fetches an output the server has placed behind a resource of the given protocol.
     */
    protected void writeProtocolOutput(String type, XmlElement resource, OutputSink sink)
            throws ExSyntaxError, XPath.ExInvalid, XmlDoc.ExInvalidPathSyntax {
    }

    public final void executeRequest(String proto, XmlElement resource, OutputSink sink)
            throws ExSyntaxError, XPath.ExInvalid, XmlDoc.ExInvalidPathSyntax {
        writeProtocolOutput(proto, resource, sink);
    }

    // ======================================
    // Client-wide state
    // ======================================

    public static void init(ClientInfo info) {
        clientInfo = info;
    }

    /**
     * Whether services are loaded as soon as a session logs on.
     */
    public static boolean isEnabled() {
        return enabled;
    }

    public static void setCheckPreconditions(boolean state) {
        enabled = state;
    }

    public static boolean isDebug() {
        return debug;
    }

    /**
     * The read timeout each new ServerConnection keeps as its generation and hands to receiveReply.
     */
    public static int nextGeneration() {
        return receiveTimeout;
    }

    public static int nextSessionGeneration() {
        return sessionGeneration.incrementAndGet();
    }

    public static long nextSequence() {
        return sequence.incrementAndGet();
    }

    /**
     * Services that may be called with neither a session nor a token.
     */
    public static Collection getNoLogonServices() {
        return NO_LOGON_SERVICES;
    }

    public static void closeReply(DimeReader r) {
        try {
            if (r != null) {
                r.close();
            }
        } catch (Throwable t) {
        }
    }

    public static void closeStream(MetaInputStream s) {
        try {
            if (s != null) {
                s.close();
            }
        } catch (Throwable t) {
        }
    }

    public static void setReuseSession(boolean state) {
        reuseSession = state;
    }

    public static boolean useSessionCache() {
        return reuseSession;
    }

    /**
     * The key under which the server keeps a reusable session: a SHA-256 digest of the given text,
     * in hex.
     */
    public static String hashKey(String key) {
        return Util.digest(key);
    }

    public static void cacheSession(String key, String sid) {
        synchronized (sessionCache) {
            sessionCache.put(key, sid);
        }
    }

    public static SessionHook getSessionHook() {
        return sessionHook;
    }

    /**
     * An input read from a file, given as a path or a file: URL; the MIME type follows the name.
     */
    public static ArchiveItem createInput(String url) {
        try {
            File f = toFile(url);
            if (!f.isFile()) {
                throw new Exception("Input file not found: " + f.getAbsolutePath());
            }
            String type = URLConnection.guessContentTypeFromName(f.getName());
            return new ArchiveItem(type == null ? "application/octet-stream" : type, new RandomAccessFileStream(f),
                    f.getName());
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * An output written to a file, given as a path or a file: URL.
     */
    public static OutputSink createOutput(String url) {
        return new FileWriterSink(toFile(url));
    }

    /**
     * An output whose archive content is unpacked into a directory.
     */
    public static OutputSink createDecompressOutput(String url, boolean overwrite, boolean readonly) {
        return new DirectoryWriter(toFile(url), !readonly, overwrite);
    }

    private static File toFile(String url) {
        if (url.startsWith("file:")) {
            url = url.substring(5);
        }
        return new File(url);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }

    // ======================================
    // Exceptions
    // ======================================

    /**
     * An error reply from the server: its class, superclasses, message, stack and cause.
     */
    public static class ExServer extends RuntimeException implements Tree {
        private final String errorClass;
        private final Collection sclasses;
        private final String reason;
        private final String stack;
        private final ExServer cause;

        public ExServer(String service, String errorClass, Collection sclasses, String message, XmlElement state,
                String stack, ExServer cause) {
            super(message, cause);
            this.errorClass = errorClass;
            this.sclasses = sclasses;
            this.reason = message;
            this.stack = stack;
            this.cause = cause;
        }

        public String getErrorClass() {
            return errorClass;
        }

        public String exceptionClassName() {
            return errorClass;
        }

        public boolean hasErrorClass(String name) {
            if (name.equals(errorClass)) {
                return true;
            }
            return sclasses != null && sclasses.contains(name);
        }

        public String getReason() {
            return reason;
        }

        @Override
        public String getName() {
            return errorClass;
        }

        @Override
        public String getDescription() {
            return getMessage();
        }

        @Override
        public String getTrace() {
            return stack;
        }

        @Override
        public Collection<String> getChildren() {
            return sclasses;
        }

        @Override
        public Tree getParent() {
            return cause;
        }
    }

    public static class ExSessionInvalid extends RuntimeException {
        public ExSessionInvalid() {
            super("The session is not valid: it has expired, has been logged off or is not known to the server");
        }
    }

    public static class ExAuthenticationFailure extends RuntimeException {
        public ExAuthenticationFailure() {
            this("Authentication failure");
        }

        protected ExAuthenticationFailure(String message) {
            super(message);
        }
    }

    public static class ExAuthenticationPasswordExpired extends ExAuthenticationFailure {
        public ExAuthenticationPasswordExpired() {
            super("Authentication failure: the password has expired");
        }
    }

    public static class ExAuthenticationFailureLocked extends ExAuthenticationFailure {
        public ExAuthenticationFailureLocked() {
            super("Authentication failure: the account is locked");
        }
    }

    public static class ExAuthenticationFailureAttemptsRemain extends ExAuthenticationFailure {
        public final int remaining;

        public ExAuthenticationFailureAttemptsRemain(int remaining) {
            super("Authentication failure: attempts remaining [" + remaining + "]");
            this.remaining = remaining;
        }
    }

    public static class ExAuthenticationFailureZeroAttemptsRemain extends ExAuthenticationFailure {
        public ExAuthenticationFailureZeroAttemptsRemain() {
            super("Authentication failure: no attempts remaining, the account is locked");
        }
    }

    public static class ExNotAuthorized extends RuntimeException {
        public ExNotAuthorized(String reason) {
            super("Not authorized: " + reason);
        }
    }

    public static class ExNoLicence extends RuntimeException {
        public ExNoLicence(String message) {
            super(message);
        }
    }

    public static class ExAborted extends RuntimeException {
        public ExAborted(String message) {
            super(message);
        }
    }

    public static class ExNotConnected extends RuntimeException {
        public ExNotConnected() {
            super("Not connected: there is no session - logon first");
        }
    }

    public static class ExOutputMismatch extends RuntimeException {
        public ExOutputMismatch(String service, int got, int max) {
            super("Service '" + service + "' returned " + got + " output(s), expected at most " + max);
        }

        public ExOutputMismatch(String service, int min, int max, int got) {
            super("Service '" + service + "' returned " + got + " output(s), expected " + min + " to " + max);
        }
    }

    public static class ExIO extends RuntimeException {
        public ExIO(String message) {
            super(message);
        }

        public ExIO(String message, Throwable cause) {
            super(message, cause);
        }

        public ExIO(Throwable cause) {
            super(cause.getMessage(), cause);
        }
    }

    /**
     * The request may be sent again (the connection was lost or shut down).
     */
    public static class ExRetry extends Exception {
        public ExRetry(Throwable cause) {
            super(cause.getMessage(), cause);
        }
    }

    public static class ExReceiveTimeout extends Exception {
        public ExReceiveTimeout() {
            super("Timed out waiting for the reply");
        }
    }
}
