/*
 * Keeps one process-wide connection to a remote server and routes every service call through it.
 * withSession, the executeService variants and executeRequest each first make sure a session
 * exists. Each wraps its call in onCallStarted/onCallEnded listener notifications, and when the
 * session is invalid it reopens the login dialog through tryReconnect and retries. reconnectDialog
 * repeats login attempts until one succeeds or the user cancels, and switches to the
 * password-change flow when a password has expired. connectTo, login and disconnect manage the
 * shared remoteServer and session fields and tell listeners about each change.
 */
package archive;

import arc.exception.FailureInfo;
import arc.mf.client.RemoteServer;
import arc.mf.client.ServerClient;
import arc.mf.client.TransportType;
import arc.mf.client.gui.PasswordChangeDialog;
import arc.network.HostAddress;
import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.awt.Component;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.SwingUtilities;

import lombok.SneakyThrows;

public final class SessionManager {
    private static RemoteServer remoteServer = null;
    static ServerConnection session = null;
    /**
     * Listeners are notified in registration order; addListener does no duplicate check, so a
     * listener added twice is notified twice.
     */
    private static Vector listeners = new Vector(2);
    /**
     * When true, each newly built RemoteServer is followed by
     * RemoteServer.setCheckPreconditions(true); enableSsl affects only servers built afterwards.
     */
    private static boolean sslRequired = false;
    private static Vector queue = null;
    private static ArcMarker loginState = null;

    public static void addListener(SessionListener p) {
        SessionManager.listeners.add(p);
    }

    public static void enableSsl(boolean enable) {
        SessionManager.sslRequired = enable;
    }

    @SneakyThrows
    public synchronized static void withSession(Component caller) {
        // A missing session first triggers a reconnect; if that is cancelled or fails, the call is
        // rejected with "Not connected." before any listener hears of a call.
        if (SessionManager.session == null && !SessionManager.tryReconnect("Reconnecting")) {
            throw new Exception("Not connected.");
        }
        SessionManager.notifyCallStarted(caller);
        // The finally block pairs every onCallStarted with onCallEnded, even when the call or a
        // reconnect throws.
        try {
            while (true) {
                try {
                    SessionManager.session.onConnect(SessionManager.session);
                    return;
                } catch (ServerClient.ExSessionInvalid ex) {
                    // Retries as long as each reconnect succeeds, with no attempt limit; the loop
                    // ends only on success, a declined reconnect or another exception.
                    if (!SessionManager.tryReconnect("Session timed out")) {
                        throw ex;
                    }
                }
            }
        } finally {
            SessionManager.notifyCallEnded(caller);
        }
    }

    private static void notifyCallStarted(Component caller) {
        if (listeners == null) {
            return;
        }
        for (int i = 0; i < listeners.size(); i++) {
            SessionListener p = (SessionListener) listeners.get(i);
            p.onCallStarted(caller);
        }
    }

    private static void notifyCallEnded(Component caller) {
        if (listeners == null) {
            return;
        }
        for (int i = 0; i < listeners.size(); i++) {
            SessionListener p = (SessionListener) listeners.get(i);
            p.onCallEnded(caller);
        }
    }

    public static boolean ensureConnected() {
        // A null reason opens the login dialog without a failure message.
        return SessionManager.tryReconnect(null);
    }

    @SneakyThrows
    private static boolean tryReconnect(String reason) {
        boolean result = false;
        // The dialog runs on the Swing event thread; other threads hand it over through
        // invokeAndWait and block until it finishes.
        if (SwingUtilities.isEventDispatchThread()) {
            result = SessionManager.reconnectDialog(reason);
        } else {
            ReconnectTask task = new ReconnectTask(reason);
            try {
                SwingUtilities.invokeAndWait(task);
            } catch (Throwable e) {
                return false;
            }
            result = task.getResult();
            // A failure captured by the task is rethrown only when the reconnect did not succeed.
            if (!result) {
                if (task.getFailure() != null) {
                    throw task.getFailure();
                }
            }
        }
        return result;
    }

    static boolean reconnectDialog(String reason) throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid {
        FailureInfo failure = null;
        if (reason != null) {
            failure = new FailureInfo(reason);
        }
        boolean connected = false;
        // Drops any existing session without sending the logoff service, since it is about to be
        // replaced.
        SessionManager.disconnect(false);
        LoginDialog d = LoginDialog.getInstance();
        d.loadSettings();
        FailureTranslator t = new FailureTranslator(d);
        if (failure != null) {
            d.showFailure(failure);
        }
        d.setVisible(true);
        // Each pass tries one login with the dialog's current settings; the loop ends on success
        // or when the dialog reports cancellation.
        while (!connected) {
            if (d.isCancelled()) {
                break;
            }
            try {
                SessionManager.login(d.getConnectionSettings(), d.getProxySettings(), d.getCredentials(), d.isCompressed());
                d.savePreferences();
                connected = true;
            } catch (ServerClient.ExAuthenticationPasswordExpired ex) {
                try {
                    // An expired password switches to the password-change flow. If that flow
                    // declines, the original exception is rethrown into the inner catch, where it
                    // is translated and shown like any other failure.
                    if (SessionManager.handleExpiredPassword(d, t)) {
                        d.savePreferences();
                        connected = true;
                    } else {
                        throw ex;
                    }
                } catch (Throwable exc) {
                    failure = t.toFailureInfo(exc);
                    // Only fatal errors get a stack trace; every translated failure is shown in
                    // the dialog below.
                    if (failure.severity == FailureInfo.Severity.FATAL_ERROR) {
                        exc.printStackTrace();
                    }
                }
            } catch (Throwable exc) {
                failure = t.toFailureInfo(exc);
                if (failure.severity == FailureInfo.Severity.FATAL_ERROR) {
                    exc.printStackTrace();
                }
            }
            // The dialog is shown again with the latest failure so the user can correct the input
            // or cancel.
            if (!connected) {
                d.showFailure(failure);
                d.setVisible(true);
            }
        }
        return connected;
    }

    @SneakyThrows
    private static void connectTo(ConnectionSettings settings, HostSocketAddress proxySettings) {
        // Any current session is torn down first, which sends the logoff service and notifies
        // listeners.
        SessionManager.disconnect(true);
        // The existing server object is reused only if it survived (disconnect clears it only when
        // a session existed) and its config equals the new settings.
        if (SessionManager.remoteServer == null || !SessionManager.remoteServer.getConfig().equals(settings)) {
            SessionManager.remoteServer = new RemoteServer(settings);
            if (SessionManager.sslRequired) {
                RemoteServer.setCheckPreconditions(true);
            }
            SessionManager.remoteServer.setConnected(true);
        }
        SessionManager.remoteServer.setEndpoint(proxySettings);
        Throwable connectFailure = null;
        try {
            SessionManager.session = SessionManager.remoteServer.connect();
        } catch (Throwable ex) {
            // connect declares nothing, so its connect failures are told apart here.
            if (!(ex instanceof RemoteServer.ExConnect || ex instanceof RemoteServer.ExSSLConnect)) {
                throw ex;
            }
            connectFailure = ex;
        }
        // When a connect fails and the host's address has changed, the cached address is evicted,
        // the server is rebuilt and one more connect is made; a failure of that second connect
        // propagates directly.
        if (connectFailure != null && HostAddress.isAddressChanged(settings.host)) {
            HostAddress.evict(settings.host);
            SessionManager.remoteServer = new RemoteServer(settings);
            SessionManager.remoteServer.setEndpoint(proxySettings);
            if (SessionManager.sslRequired) {
                RemoteServer.setCheckPreconditions(true);
            }
            SessionManager.remoteServer.setConnected(true);
            SessionManager.session = SessionManager.remoteServer.connect();
            connectFailure = null;
        }
        // A connect failure with an unchanged address is rethrown here.
        if (connectFailure != null) {
            throw connectFailure;
        }
    }

    private static void login(ConnectionSettings settings, HostSocketAddress proxySettings, Credentials credentials, boolean compressed) throws IOException, InterruptedException, InvocationTargetException {
        // The new session must exist before compression and logon are applied. Listeners are told
        // only after logon succeeds, and an exception from any listener propagates to the caller.
        SessionManager.connectTo(settings, proxySettings);
        SessionManager.session.setCompressed(compressed);
        SessionManager.session.logonSession(null, credentials);
        for (int i = 0; i < SessionManager.listeners.size(); ++i) {
            final SessionListener p = (SessionListener) listeners.get(i);
            p.onConnected(SessionManager.session, settings);
        }
    }

    private static boolean handleExpiredPassword(final LoginDialog d, FailureTranslator t) {
        final PasswordChangeDialog p = PasswordChangeDialog.getInstance();
        // Without a password-change dialog the expired password cannot be handled, so
        // reconnectDialog rethrows the original exception.
        if (p == null) {
            return false;
        }
        PasswordChangeHandler h = new PasswordChangeHandler(p, d);
        // The handler makes the dialog's password input trigger checkPasswordStrength; the finally
        // block removes it however the method exits.
        p.addPasswordListener(h);
        try {
            p.setVisible(true);
            while (!p.isCancelled()) {
                FailureInfo failure = null;
                try {
                    final ConnectionSettings settings = d.getConnectionSettings();
                    final HostSocketAddress proxy = d.getProxySettings();
                    final Credentials creds = d.getCredentials();
                    final String oldPassword = p.getCurrentPassword();
                    final String newPassword = p.getNewPassword();
                    p.clearMessage();
                    boolean changed;
                    // The user is prompted again only when both fields are empty; if either holds
                    // text, the change service is called.
                    if (Util.isEmpty(oldPassword) && Util.isEmpty(newPassword)) {
                        p.setMessage("Missing password");
                        changed = false;
                    } else {
                        // The change is sent over a fresh connection, with domain and user taken
                        // from the login dialog's credentials.
                        SessionManager.connectTo(settings, proxy);
                        final XmlSource meta = new XmlSource();
                        meta.add("domain", null, creds.domain);
                        meta.add("user", null, creds.user);
                        meta.add("old-password", null, oldPassword);
                        meta.add("password", null, newPassword);
                        SessionManager.session.execute("authentication.user.password.expired.set", meta.toText());
                        changed = true;
                    }
                    // After a successful change, logs on with credentials built from the login
                    // dialog's fields and the new password; success ends the whole flow with true.
                    Credentials creds2 = changed ? new Credentials(d.getPlaceholder(), d.getDomain(), d.getUser(), p.getNewPassword()) : null;
                    if (creds2 != null) {
                        SessionManager.login(d.getConnectionSettings(), d.getProxySettings(), creds2, d.isCompressed());
                        return true;
                    }
                } catch (Throwable t2) {
                    failure = t.toFailureInfo(t2);
                    if (failure.severity == FailureInfo.Severity.FATAL_ERROR) {
                        t2.printStackTrace();
                    }
                }
                // After an empty-field prompt or a failure the dialog is shown again, with the
                // failure if there was one, until the user cancels.
                p.setVisible(true);
                if (failure != null) {
                    p.setFailure(failure);
                }
            }
        } finally {
            p.removePasswordListener(h);
        }
        return false;
    }

    /**
     * Returns null before any server is built and after disconnect has cleared it.
     */
    public static RemoteServer getServer() {
        return SessionManager.remoteServer;
    }

    public synchronized static void logoff() {
        SessionManager.disconnect(true);
    }

    private static void disconnect(boolean notify) {
        // Does nothing, and notifies no listener, when there is no session.
        if (SessionManager.session != null) {
            if (notify) {
                try {
                    // Logoff errors are ignored so the local teardown always proceeds.
                    SessionManager.executeService(null, "system.logoff", null);
                } catch (Throwable t) {}
            }
            // Checked again because the logoff goes through executeService, whose reconnect path
            // can itself disconnect and clear the session.
            if (SessionManager.session != null) {
                SessionManager.session.disconnect();
            }
            for (int i = 0; i < SessionManager.listeners.size(); ++i) {
                final SessionListener p = (SessionListener) SessionManager.listeners.get(i);
                p.onDisconnected();
            }
            // Both fields are cleared, so the next connectTo builds a new RemoteServer.
            SessionManager.session = null;
            SessionManager.remoteServer = null;
        }
    }

    public static XmlElement executeService(Component caller, String service, String input) {
        return executeServiceWithCallback(caller, (ServerTarget) null, service, input, (ArchiveItem) null, (OutputSink) null, (ExecRequest) null);
    }

    public static XmlElement executeServiceWithCallback(Component caller, ServerTarget target, String service, String input, ArchiveItem callback, OutputSink sink, ExecRequest request) {
        List callbacks = null;
        if (callback != null) {
            // A single callback is wrapped in a one-element list; a null callback leaves the list
            // null.
            callbacks = new ArrayList(1);
            callbacks.add(callback);
        }
        return executeServiceWithCallbacks(caller, target, service, input, callbacks, sink, request);
    }

    @SneakyThrows
    public static XmlElement executeServiceWithCallbacks(Component caller, ServerTarget target, String service, String input, List callbacks, OutputSink sink, ExecRequest request) {
        if (SessionManager.session == null && !SessionManager.tryReconnect("Reconnecting")) {
            throw new Exception("Not connected.");
        }
        SessionManager.notifyCallStarted(caller);
        try {
            while (true) {
                String cause = null;
                Throwable connectFailure = null;
                try {
                    // A new ServiceCall is built for each attempt so a retry uses the current
                    // session; every attempt closes its call.
                    final ServiceCall call = new ServiceCall(SessionManager.session, target, service, input, 0, request);
                    try {
                        return call.execute(callbacks, sink);
                    } finally {
                        call.close();
                    }
                } catch (ServerClient.ExSessionInvalid ex) {
                    cause = "Session timed out";
                } catch (Throwable ex2) {
                    // A connect failure is retried only when the host now resolves to a different
                    // address; otherwise it propagates at once. The call declares nothing, so
                    // connect failures are told apart here.
                    if (!(ex2 instanceof RemoteServer.ExConnect || ex2 instanceof RemoteServer.ExSSLConnect)
                            || !HostAddress.isAddressChanged(SessionManager.remoteServer.getHostName())) {
                        throw ex2;
                    }
                    connectFailure = ex2;
                    HostAddress.evict(SessionManager.remoteServer.getHostName());
                    cause = "Destination has changed";
                }
                // A declined reconnect ends the call: a timed-out session surfaces as "Not
                // connected.", a changed address as the original connect failure.
                if (!SessionManager.tryReconnect(cause)) {
                    if (connectFailure == null) {
                        throw new Exception("Not connected.");
                    }
                    throw connectFailure;
                } else if (callbacks == null) {
                    continue;
                } else {
                    // Callbacks are rewound so that their content is sent again from the start on
                    // the retry.
                    for (int i = 0; i < callbacks.size(); ++i) {
                        ((ArchiveItem) callbacks.get(i)).rewind();
                    }
                }
            }
        } finally {
            SessionManager.notifyCallEnded(caller);
        }
    }

    /**
     * Runs the task against the current session with the same reconnect-and-retry loop as
     * withSession, and returns the task's result.
     */
    @SneakyThrows
    public static Object executeRequest(Component caller, PerfTask task) {
        if (SessionManager.session == null && !SessionManager.tryReconnect("Reconnecting")) {
            throw new Exception("Not connected.");
        }
        SessionManager.notifyCallStarted(caller);
        try {
            while (true) {
                try {
                    return task.invoke(SessionManager.session);
                } catch (ServerClient.ExSessionInvalid ex) {
                    if (!SessionManager.tryReconnect("Session timed out")) {
                        throw ex;
                    }
                }
            }
        } finally {
            SessionManager.notifyCallEnded(caller);
        }
    }

    /**
     * Connects with the login dialog's settings, without logging on, and asks the server for the
     * providers of the given domain. Any failure returns null; it is translated, but only fatal
     * ones are printed. Preferences are saved only on success.
     */
    public static XmlElement listAuthDomains(String domain) {
        XmlElement qs1 = null;
        LoginDialog d = LoginDialog.getInstance();
        FailureTranslator t = new FailureTranslator(d);
        try {
            final ConnectionSettings settings = d.getConnectionSettings();
            final HostSocketAddress proxy = d.getProxySettings();
            final boolean compressed = d.isCompressed();
            SessionManager.connectTo(settings, proxy);
            SessionManager.session.setCompressed(compressed);
            qs1 = SessionManager.session.execute("authentication.domain.provider.list", "<domain>" + escapeXml(domain) + "</domain>");
            d.savePreferences();
        } catch (Throwable t2) {
            final FailureInfo failure = t.toFailureInfo(t2);
            if (failure.severity == FailureInfo.Severity.FATAL_ERROR) {
                t2.printStackTrace();
            }
        }
        return qs1;
    }

    // Escapes markup characters of a value placed inside XML element content.
    private static String escapeXml(String text) {
        // "&" is replaced first so the entities added by the later replacements are not escaped
        // again; for example "a<b&c" becomes "a&lt;b&amp;c", and a null text becomes "null".
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static void checkPasswordStrength(final PasswordChangeDialog p, final LoginDialog d, final String password) {
        try {
            final ConnectionSettings settings = d.getConnectionSettings();
            final HostSocketAddress proxy = d.getProxySettings();
            final Credentials creds = d.getCredentials();
            // An empty password resets the strength display to 0 without contacting the server.
            if (Util.isEmpty(password)) {
                p.setStrength(0, "Strength");
                return;
            }
            p.clearMessage();
            // connectTo disconnects first, so each check replaces the current session and notifies
            // listeners of the disconnect.
            SessionManager.connectTo(settings, proxy);
            final XmlSource meta = new XmlSource();
            meta.add("domain", null, creds.domain);
            meta.add("user", null, creds.user);
            // The password held in the login dialog's credentials is sent as the old password.
            meta.add("old-password", null, creds.password);
            meta.add("password", null, password);
            final XmlElement qs1 = SessionManager.session.execute("authentication.domain.password.check", meta.toText());
            // When the password is invalid, the server's reasons are shown; the score and label
            // are set in both cases.
            final boolean valid = qs1.selectBoolean("valid");
            if (valid) {
                p.setStrengthGood();
            } else {
                p.setErrors(qs1.selectValues("reason"));
            }
            p.setStrength(qs1.selectInt("strength/@score"), qs1.selectText("strength"));
        } catch (Throwable t) {
            final FailureInfo failure = new FailureTranslator(d).toFailureInfo(t);
            if (failure.severity == FailureInfo.Severity.FATAL_ERROR) {
                t.printStackTrace();
            }
            // Failures are shown in the password-change dialog rather than thrown, so the caller
            // never sees them.
            p.setFailure(failure);
        }
    }

    static {
        // Registers the three transport types when the class loads, before any connection is
        // attempted.
        TransportType.HTTP.register();
        TransportType.HTTPS.register();
        TransportType.TCPIP.register();
    }
}
