/*
 * Opens plain or TLS sockets and wraps them in SocketConnection. connect goes straight to an
 * address. connectBound, given a local address, opens a socket to that address and port; for TLS
 * it also sends an HTTP CONNECT for the remote name and port, then layers TLS over that socket.
 * Any exception leaves connectSocket unchecked via sneakyThrow.
 */
package archive;

import arc.network.transport.TransportLayer;

import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/** Creates and returns opened sockets. */
public final class SocketTransport implements TransportLayer {
	/** Instance of the socket factory. */
	public static final SocketTransport INSTANCE = new SocketTransport();

	@Override
	public final SocketConnection connect(InetAddress remote_addr, int port, boolean ssl, SSLContext ctx_ssl) throws TransportLayer.ExConnect {
		// A null fourth argument selects the direct path in connectSocket.
		return connectSocket(remote_addr, null, port, null, -1, null, null, ssl, ctx_ssl);
	}
	
	@Override
	public final SocketConnection connectBound(String remoteName, int remotePort, InetAddress localAddr, int localPort, 
			String proxyUsername, String proxyPassword, boolean ssl, SSLContext ctx_ssl) throws TransportLayer.ExConnect {
		return connectSocket(null, remoteName, remotePort, localAddr, localPort, proxyUsername, proxyPassword, ssl, ctx_ssl);
	}
	
	private SocketConnection connectSocket(InetAddress remote_addr, String remoteName, int remotePort, 
			InetAddress proxy, int localPort, String proxyUsername, String proxyPassword, boolean ssl, SSLContext ctx_ssl) {
		try {
			// remoteName is used only when both ssl and a proxy address are given.
			boolean bound = proxy != null;
			Socket sock;
			if ( ssl ) {
				SSLSocketFactory factory = ctx_ssl.getSocketFactory();
				SSLSocket sock2;
				if ( bound ) {
					Socket connector = new Socket(proxy, localPort);
					try {
						final PrintOutput output = new PrintOutput(connector.getOutputStream());
						String credentials = null;
						if ( proxyUsername != null && ! proxyUsername.isEmpty() )
						{
							// Basic proxy credentials: "user:password" in Base64
							String credsUTF8 = proxyUsername + ":" + (proxyPassword == null ? "" : proxyPassword);
							credentials = Base64.encode(credsUTF8);
						}
						String s;
						s = "CONNECT " + remoteName + ":" + remotePort + " HTTP/1.0\n";
						if ( credentials != null )
							s += "Proxy-Authorization: Basic " + credentials + "\r\n";
						s += "User-Agent: " + System.getProperty("http.agent", "Java/" + System.getProperty("java.version")) + "\r\n";
						s += "\r\n";
						output.printStream.print(s);
						output.printStream.flush();
						final LineReader input = new LineReader(connector.getInputStream());
						// The proxy's answer is read here, before createSocket layers TLS over the
						// same connection.
						Util.parseRequest(input);
					} catch ( Throwable t ) { 
						// On any failure in the CONNECT exchange, the plain socket is closed
						// before the error is rethrown.
						connector.close(); throw t; 
					}
					// autoClose true means closing the TLS socket also closes the underlying
					// connector.
					sock2 = (SSLSocket) factory.createSocket(connector, remoteName, remotePort, true);
				} else {
					sock2 = (SSLSocket) factory.createSocket(remote_addr, remotePort);
				}
				try {
					// The handshake is forced here, so TLS errors surface from connect instead of
					// at the first read or write; the socket is closed if the handshake fails.
					sock2.startHandshake();
					sock = sock2;
				} catch ( Throwable t ) { sock2.close(); throw t; }
			} else {
				sock = new Socket();
				// Without TLS no CONNECT is sent; with a proxy address the socket simply connects
				// to that address and port.
				InetSocketAddress remote = bound ? new InetSocketAddress(proxy, localPort) : new InetSocketAddress(remote_addr, remotePort);
				try { sock.connect(remote); } 
				catch (ConnectException e) { throw new TransportLayer.ExConnect(remote_addr, remotePort, e); } 
			}
			// Relative weights: bandwidth ranks above latency, and connection time lowest.
			sock.setPerformancePreferences(0, 1, 2);
			sock.setReuseAddress(true);
			sock.setKeepAlive(true);
			return new SocketConnection(sock, remote_addr);
		} catch ( Throwable t ) {
			throw sneakyThrow(t);
		}
	}

	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T)t;
	}
}
