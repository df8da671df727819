/*
 * Refreshes the terminal for a connection: the title, the input status line and the client and
 * server security indicators, then it reloads the server settings. When the address is not
 * loopback, it first prints a warning if the link is unencrypted or unverified, or if the server
 * does not trust it.
 */
package archive;

import arc.mf.aterm.aterm;
import arc.mf.client.ConnectionSecurityStatus;

public final class ConnectionStatusUpdater implements Runnable {

    private ConsoleSession view;
    private Credentials info;
    private ConnectionSettings endpoint;

    public ConnectionStatusUpdater(ConsoleSession view, Credentials creds, ConnectionSettings connDetails) {
        this.view = view;
        this.info = creds;
        this.endpoint = connDetails;
    }

    @Override
    public final void run() {
        this.view.terminal.setTitle(aterm.getTitle() + " @ " + this.endpoint.host);
        // Shows user:domain for password logins, or the words "identity token" when the
        // credentials carry an identity.
        this.view.terminal.setInputStatus((this.info.identity == null ? this.info.user + ":" + this.info.domain : "identity token") + " - " + this.endpoint.getAddressString() + ":" + this.endpoint.port);
        // The client status is built from the encrypted flag and from "verified", which is the
        // inverse of unverified.
        ConnectionSecurityStatus clientStatus = ConnectionSecurityStatus.fromFlags(this.endpoint.encrypted, !this.endpoint.unverified);
        ConnectionSecurityStatus serverStatus = this.view.securityStatus();
        this.view.terminal.setSecurityStatus(clientStatus, serverStatus);

        try {
            // Any failure here, including an address lookup error, is swallowed so that
            // loadServerSettings still runs.
            if (!LocalAddress.isLoopback(this.endpoint.getAddress())) {
                StringBuffer wrnMsg = new StringBuffer();
                if (clientStatus == ConnectionSecurityStatus.OPEN) {
                    wrnMsg.append("WARNING: You have connected to the server without any encryption.");
                    wrnMsg.append("\nThis means that someone could steal your sensitive information.");
                } else if (clientStatus != ConnectionSecurityStatus.TRUSTED) {
                    wrnMsg.append("WARNING: You have connected to the server without verifying its identity.");
                    wrnMsg.append("\nThis means that someone could impersonate the server and steal your sensitive information.");
                }

                // The server-side note is added independently of the client warning, and a blank
                // line separates the two when both appear.
                if (serverStatus != ConnectionSecurityStatus.TRUSTED) {
                    if (wrnMsg.length() > 0) {
                        wrnMsg.append("\n\n");
                    }

                    wrnMsg.append("The server does NOT trust this connection, and so may restrict the commands you are able to execute.");
                }

                if (wrnMsg.length() > 0) {
                    wrnMsg.append("\n");
                    this.view.terminal.printLine(wrnMsg.toString(), false);
                }
            }
        } catch (Throwable ignored) {
        }

        this.view.terminal.loadServerSettings(true);
    }
}
