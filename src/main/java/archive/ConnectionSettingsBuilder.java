/*
 * Collects host, port and transport flags through chained setters and turns them into
 * ConnectionSettings. build always passes a null address list, so addresses are resolved later
 * from the host. unverified starts from the static debugDefault, read when each builder is
 * constructed.
 */
package archive;

import arc.mf.client.TransportType;

/**
 * Builder for ConnectionSettings.
 */
public class ConnectionSettingsBuilder {

    private String host;
    private int port;
    private int addressFamily = 0;
    private boolean httpTransport = true;
    private String identity = null;
    private boolean encrypted = false;
    private boolean unverified = debugDefault;

    public static boolean debugDefault = false;

    public ConnectionSettingsBuilder() {
    }

    public final ConnectionSettingsBuilder setHost(String host) {
        this.host = host;
        return this;
    }

    public final ConnectionSettingsBuilder setPort(int port) {
        // The check runs only when assertions are enabled; otherwise any int, including 0 or a
        // negative value, is stored.
        assert port > 0 : "Not a valid port number";

        this.port = port;
        return this;
    }

    /**
     * One TransportType sets both flags and overrides earlier setHttpTransport or setEncrypted
     * calls; later calls to those setters override it in turn.
     */
    public final ConnectionSettingsBuilder setTransport(TransportType type) {
        this.httpTransport = type.isHttpBased();
        this.encrypted = type.isSecure();
        return this;
    }

    public final ConnectionSettingsBuilder setHttpTransport(boolean httpProtocol) {
        this.httpTransport = httpProtocol;
        return this;
    }

    public final ConnectionSettingsBuilder setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
        return this;
    }

    public final ConnectionSettingsBuilder setUnverified(boolean unverified) {
        this.unverified = unverified;
        return this;
    }

    public final ConnectionSettings build() {
        // Only host is checked; port stays 0 if setPort was never called.
        if (this.host == null) {
            throw new RuntimeException("One of address or hostname must be specified.");
        } else {
            return new ConnectionSettings(null, this.host, this.port, this.addressFamily, this.httpTransport, this.identity, this.encrypted, this.unverified);
        }
    }
}
