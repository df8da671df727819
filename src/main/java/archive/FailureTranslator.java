package archive;

import arc.exception.FailureInfo;
import arc.mf.client.RemoteServer;
import arc.mf.client.ServerClient;

import java.net.UnknownHostException;

/**
 * Turns a logon, connection or password-change failure into the message and detail the login and
 * password dialogs show. Failures it does not know are FATAL_ERROR, and their callers print the
 * stack trace.
 */
final class FailureTranslator {
    private final LoginDialog dialog;

    FailureTranslator(LoginDialog dialog) {
        this.dialog = dialog;
    }

    FailureInfo toFailureInfo(Throwable t) {
        // An exception without a message shows its class name instead, so the message is never
        // null.
        String message = t.getMessage() == null ? t.getClass().getName() : t.getMessage();
        if (t instanceof ServerClient.ExAuthenticationFailure || t instanceof ServerClient.ExServer
                || t instanceof RemoteServer.ExConnect) {
            // Authentication, server and connection failures show only their own message, with no
            // separate detail.
            return new FailureInfo(message);
        }
        if (t instanceof UnknownHostException) {
            // The host named comes from the dialog's address, not from the exception.
            return new FailureInfo("Unknown host: " + dialog.getServerAddress(), message);
        }
        return new FailureInfo(message, message, FailureInfo.Severity.FATAL_ERROR);
    }
}
