/*
 * Mutable settings for a mail server account, filled in through setters: host, port, SSL and TLS
 * flags, whether messages stay on the server after reading, and the username and password pair. A
 * nested enum names the two retrieval protocols.
 */
package arc.mail;

public final class MailAccount {

    private static String defaultTimeout = "60000";

    private String host;
    /**
     * Boxed, so an account whose port was never set holds null rather than zero.
     */
    private Integer port;
    private boolean useSsl;
    private boolean useTls;
    private boolean leaveOnServer;
    private String username;
    private String password;

    public final void setHost(String host) {
        this.host = host;
    }

    public final void setPort(int port) {
        this.port = port;
    }

    public final void setUseSsl(boolean useSsl) {
        this.useSsl = useSsl;
    }

    public final void setTls(boolean useTls) {
        this.useTls = useTls;
    }

    public final void setLeaveOnServer(boolean doit) {
        leaveOnServer = doit;
    }

    public final void setCredentials(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public enum Protocol {
            POP, IMAP
        }
}
