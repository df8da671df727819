/*
 * Keeps a socket connection to the server and carries request and reply messages over it, either
 * as plain messages or in HTTP mode when the configuration asks for HTTP transport. The
 * constructor fixes the mode and connects at once. sendPacket reconnects when a previous failure
 * or an idle HTTP connection calls for it, and receiveReply reads the answer with a per-call
 * timeout. connect walks the configured addresses or uses a bound address, then stores the result
 * through setConnection. The connection, its address and the discarded flag are changed only under
 * the object lock. Once the session state is cleared, further use fails.
 */
package archive;

import arc.archive.ArchiveXmlOutput;
import arc.file.matching.FileSystemCompiler;
import arc.message.DimeRecord;
import arc.mf.client.RemoteServer;
import arc.mf.client.ServerClient;
import arc.network.ExIO;
import arc.network.transport.TransportLayer;
import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;
import lombok.SneakyThrows;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import javax.net.ssl.SSLContext;

/**
 * A server connection over a network transport, optionally speaking the HTTP protocol.
 */
public final class NetworkSession extends ServerConnection {
	private SocketConnection connection;
    /**
     * Set from onStateChange; once true, getConnection and setConnection throw instead of handing
     * out a connection.
     */
    private boolean discarded;
    private final CertificateHolder  sslSecurity = new CertificateHolder((byte) 0);
	public final RemoteServer       server;
	private InetAddress address;
	private boolean  legacyProtocol;
	/**
	 * 0 without HTTP transport, 1 for plain HTTP and 2 for encrypted HTTP; passed with each HTTP
	 * request.
	 */
	private int      protocolLevel;
	/**
	 * -1 until the first connect; later the time of the last connect or HTTP send, used for the
	 * 10-second idle rule.
	 */
	private long     lastConnectMillis;
	private String   connectionName;
	/**
	 * Set after an I/O failure or an ended HTTP reply, so the next send opens a new connection
	 * first.
	 */
	private boolean  reconnectNeeded;

	public NetworkSession(RemoteServer server){
		super(server);
		this.server       = server;
		reconnectNeeded   = false;
		lastConnectMillis = -1;
		connectionName    = null;
		legacyProtocol    = RemoteServer.getConfig(server).httpTransport;
		protocolLevel     = 0;
		if(RemoteServer.getConfig(server).httpTransport){
			protocolLevel  = RemoteServer.getConfig(server).encrypted ? 2 : 1;
		}
		// If connecting fails, the base session is disconnected before the error is rethrown, so
		// no half-built session stays open.
		try {
			connect();
		} catch(Throwable error) {
			super.disconnect();
			throw error;
		}
	}
	public NetworkSession(RemoteServer server, byte b) {
		this(server);
	}
	@Override
	protected final synchronized String getClientKey() {
		return connectionName;
	}
	@Override
	protected final synchronized boolean supportsReconnect() {
		return connection != null;
	}
	@Override
	protected final synchronized void onStateChange(boolean disconnecting, boolean stateCleared) {
		super.onStateChange(disconnecting, stateCleared);
		// Any current connection is closed on every state change before discarded is updated.
		isCancelled();
		discarded = stateCleared;
	}
	@SneakyThrows
	private synchronized void setConnection(SocketConnection connection) {
		// Any previous connection is closed first; a new connection arriving after the state was
		// cleared is closed and refused.
		isCancelled();
		if(discarded) {
			connection.close();
			throw new Exception("Connection has been discarded");
		}
		this.connection = connection;
		this.address = connection.getAddress();
	}
	/**
	 * Despite its name, closes and forgets the current connection and address; does nothing when
	 * there is none.
	 */
	private synchronized void isCancelled() {
		if(connection != null) {
			connection.close();
			connection = null;
			address    = null;
		}
	}
	@SneakyThrows
	private synchronized SocketConnection getConnection() {
		if(discarded) throw new Exception("Connection has been discarded");
		return connection;
	}
	/**
	 * Sends the message to the server and optionally reports progress
	 * back to a client.
	 */
	@Override
	protected final void sendPacket(PartList message, TransferProgressListener listener) throws ArchiveXmlOutput.ExInvalidType, FileSystemCompiler.ExTerminated, DimeRecord.ExInvalidDIMEFormat, ServerClient.ExRetry, IOException, InterruptedException {
		SocketConnection connection = getConnection();
		// Only in HTTP mode with more than one part left: if 12000 ms have passed since the last
		// connect or send, 12000 > 10000 forces a reconnect.
		if(!reconnectNeeded && legacyProtocol && message.remaining()>1) {
			long ms = Time.currentTimeMillis()-lastConnectMillis;
			if(ms>10000) reconnectNeeded = true;
		}
		if(reconnectNeeded) {
			connection = connect();
		} else if(connection==null){
			// With no connection and no reconnect pending, the caller is told to retry because the
			// connection was shut down.
			throw new ServerClient.ExRetry(new RemoteServer.ExConnectionShutdown(server));
		}
        try {
        	CancelCheck cancel = null;
        	// A cancel check is passed only when a listener exists, so cancellation can stop the
        	// transfer.
        	if(listener != null) cancel = new CancelCheck(this, listener);
        	if(legacyProtocol){
        		// The HTTP request carries the configured host and port, the protocol level, and
        		// whether a bound address exists. For identity it uses the server token, falling
        		// back to the configured identity when the token is null.
        		HttpMessages.sendRequest(RemoteServer.getConfig(server).host, RemoteServer.getConfig(server).port,
        								 protocolLevel, RemoteServer.getAddress(server) != null,
        								 RemoteServer.getHost(server), RemoteServer.getDomain(server),
        								 RemoteServer.getToken(server) == null?RemoteServer.getConfig(server).identity:RemoteServer.getToken(server),
        								 connection, message, listener, cancel);
        		// Refreshing the time after each send measures the idle window from the last
        		// request, not only from the last connect.
        		lastConnectMillis = Time.currentTimeMillis();
        	} else {
            	HttpMessages.send(connection, message, cancel);
        	}
        } catch(ExIO error) {
        	// Marks the connection unusable so the retry that ExRetry invites starts with a fresh
        	// connect.
        	reconnectNeeded = true;
        	throw new ServerClient.ExRetry(error);
        }
	}
	@Override
	@SuppressWarnings("deprecation")
	protected final DimeReader receiveReply(int timeout) throws ServerClient.ExReceiveTimeout, ServerClient.ExRetry, SocketException {
		SocketConnection connection = getConnection();
		if(connection==null){
			throw new ServerClient.ExRetry(new RemoteServer.ExConnectionShutdown(server));
		}
		// The timeout is applied on each call, so every reply wait uses the caller's value.
		connection.setSoTimeout(timeout);
		try {
			if(!legacyProtocol) return HttpMessages.wrap(connection.getInput());
    		try {
    			DimeReader reply = HttpMessages.readResponse(connection.getInput());
    			// An ended HTTP reply means the server closed the exchange, so the next send must
    			// reconnect.
    			if (reply.isEnded()) reconnectNeeded = true;
    			return reply;
    		} catch(ExIO error) {
    			reconnectNeeded = true;
    			throw new ServerClient.ExRetry(error);
    		}
		} catch(SocketTimeoutException error){
			// A socket timeout surfaces as ExReceiveTimeout rather than as a retry.
			throw new ServerClient.ExReceiveTimeout();
		}
	}
	@Override
	@SneakyThrows
	@SuppressWarnings("deprecation")
	protected final void rejectProtocol(Environment environment) {
		if(connection == null) throw new IOException("Network connection not established.");
		// The previous timeout is kept and restored in finally, so the zero timeout applies only
		// to these two stream calls.
		int oldtimeout = connection.setSoTimeout(0);
		try {
			connection.getOutput();
			connection.getInput ();
		}finally {
			connection.setSoTimeout(oldtimeout);
		}
	}
    @Override
    protected final void onLogonComplete(ServerConnection session, boolean newSession) throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid {
    	// After logon the services are loaded with false; onConnect below passes true.
    	if(ServerClient.isEnabled()) server.loadServices(session, false);
    }
    @Override
    public final void onConnect(ServerConnection session) throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid {
        if(ServerClient.isEnabled()) server.loadServices(session, true);
    }
    @SneakyThrows
    private SocketConnection connect() {
    	// Any existing connection is closed before a new one is opened.
    	isCancelled();
    	InetSocketAddress address = RemoteServer.getAddress(server);
    	// Certificate state is cleared on every connect; the SSL context is built only for
    	// encrypted configurations and stays null otherwise.
    	sslSecurity.clear();
    	SSLContext context = null;
    	if (RemoteServer.getConfig(server).encrypted) context = RemoteServer.createSslContext(RemoteServer.getConfig(server).unverified, sslSecurity);
    	SocketConnection connection = null;
    	try {
    		if(address == null) {
        		Throwable error = null;
        		int       count = 0;
        		long      now = Time.currentTimeMillis();
        		int n = RemoteServer.getConfig(server).getAddressCount();
        		// first try every address not marked as failed, then those due for a retry
        		for(int i=0;i<n;i++) {
        			try {
        				// Addresses marked as failed are skipped here and not counted; the first
        				// success clears that address's failure mark and ends the loop.
        				if (RemoteServer.getConfig(server).isAddressFailed(i)) continue;
        				count++;
        				InetSocketAddress a2 = RemoteServer.getConfig(server).getSocketAddress(i);
        				connection = RemoteServer.getTransport(server).connect(a2.getAddress(), a2.getPort(), RemoteServer.getConfig(server).encrypted, context);
            			error = null;
            			RemoteServer.getConfig(server).clearAddressFailure(i);
            			break;
        			} catch(Throwable thr) {
            			// Only the first error of this pass is kept and stored as the
            			// configuration's last error; each failed address gets the current time
            			// stamped.
            			if(error == null) {
            				error = thr;
                        	RemoteServer.getConfig(server).lastError = error;
            			}
            			RemoteServer.getConfig(server).setAddressTime(i, now);
        			}
        		}
        		// The second pass runs only if nothing connected and some addresses were skipped.
        		// For example, with n = 3 and two addresses marked failed, count is 1, so a
        		// failure on the third address leads to retrying those whose retry time has come.
        		if(connection == null && count != n){
        			for(int i=0;i<n;i++) {
        				try {
            				if(RemoteServer.getConfig(server).isRetryDue(i, now)) {
                				InetSocketAddress a2 = RemoteServer.getConfig(server).getSocketAddress(i);
                				connection = RemoteServer.getTransport(server).connect(a2.getAddress(), a2.getPort(), RemoteServer.getConfig(server).encrypted, context);
                    			error = null;
                    			RemoteServer.getConfig(server).clearAddressFailure(i);
                    			break;
            				}
        				} catch(Throwable thr) {
                			if(error == null) {
                				error = thr;
                            	RemoteServer.getConfig(server).lastError = error;
                			}
        					RemoteServer.getConfig(server).setAddressTime(i, now);
        				}
        			}
        		}
        		// With still no connection, the configuration's last error is rethrown. If there
        		// is none, for example with no configured addresses, a connect error without a
        		// cause is thrown.
        		if(connection == null) error = RemoteServer.getConfig(server).lastError;
        		if(error != null) throw error;
        		if(connection == null) throw new RemoteServer.ExConnect(RemoteServer.getConfig(server), null);
    		} else {
    			// A bound local address makes the transport connect through it, also passing the
    			// server's host and domain.
    			connection = RemoteServer.getTransport(server).connectBound(RemoteServer.getConfig(server).host, RemoteServer.getConfig(server).port, 
    					address.getAddress(), address.getPort(), RemoteServer.getHost(server), RemoteServer.getDomain(server), RemoteServer.getConfig(server).encrypted, context);
    		}
    	} catch(TransportLayer.ExConnect error) {
    		// Transport connect errors are reported as the server's own connect error, keeping the
    		// underlying cause.
    		throw new RemoteServer.ExConnect(RemoteServer.getConfig(server), error.getCause());
    	}
    	if(connection != null) {
    		connection.setSendBufferSize   (RemoteServer.getReadBufferSize());
        	connection.setReceiveBufferSize(RemoteServer.getWriteBufferSize());
    	}
    	// getClientKey returns this name: the address field when set, otherwise the configured
    	// host.
    	connectionName    = this.address == null ? RemoteServer.getConfig(server).host : this.address.toString();
    	reconnectNeeded   = false;
    	lastConnectMillis = Time.currentTimeMillis();
    	// Stores the connection and its address, or closes it and throws if the session was
    	// discarded meanwhile.
    	setConnection(connection);
    	return connection;
    }
	@Override
	public final int setSendBufferSize(int size) throws SocketException {
		// Both buffer calls go straight to the connection field, so they need a live connection.
		return connection.setSendBufferSize(size);
	}
	@Override
	public final int getSendBufferSize() throws SocketException {
		return connection.getSendBufferSize();
	}
}
