/*
 * Declares how a transport opens a SocketConnection to a remote address and port, optionally
 * secured with the given SSLContext, with connectBound also fixing the local end. Failures surface
 * as ExConnect, whose message joins the address, the port and the cause's message.
 */
package arc.network.transport;

import archive.SocketConnection;

import java.net.InetAddress;

import javax.net.ssl.SSLContext;

public interface TransportLayer
{
        public abstract SocketConnection connect(InetAddress address, int port, boolean secure, SSLContext context) throws ExConnect;
        public abstract SocketConnection connectBound(String thisAddress, int thisPort, InetAddress address, int port, String description, String protocol, boolean secure, SSLContext context) throws ExConnect;

    public static class ExConnect extends Throwable
    {
            public ExConnect(InetAddress address, int port, Throwable cause) {
                    super(new StringBuilder("Failed to connect to ").append(address).append(", port ").append(port).append(": ").append(cause.getMessage()).toString(), cause);
                    }
    }
}
