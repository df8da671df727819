package arc.mf.client;

import archive.SocketTransport;
import arc.network.transport.TransportLayerRegistry;

/**
 * How requests reach the server: the part stream on a plain socket, or HTTP (optionally over TLS).
 */
public enum TransportType {
    HTTP, HTTPS, TCPIP;

    public boolean isHttpBased() {
        // Both HTTP and HTTPS are HTTP based. Only TCPIP sends the part stream on a plain socket.
        return this != TCPIP;
    }

    public boolean isSecure() {
        return this == HTTPS;
    }

    /**
     * Makes the transport layer of this type known under its name; a second call does nothing.
     */
    public void register() {
        try {
            // Every type registers the same socket transport under its own name. ExExists is
            // swallowed so that repeat calls do nothing.
            TransportLayerRegistry.register(name(), SocketTransport.INSTANCE);
        } catch (TransportLayerRegistry.ExExists e) {
        }
    }
}
