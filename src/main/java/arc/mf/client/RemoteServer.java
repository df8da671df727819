/*
 * Client for one remote server, built from an immutable ConnectionSettings plus mutable endpoint
 * fields (address2, host, domain) that the static accessors at the end expose. Sessions come from
 * the inherited updateConnection/getSession pair. loadServices fills a per-instance service map
 * that getServices reads, so it must run first. When any item is larger than a size the server
 * reports, processResults uploads every item to a node through a job ticket, and
 * writeProtocolOutput streams "cluster" outputs back from a node. openSession turns a
 * Configuration into settings, applies any proxy and logs on.
 */
package arc.mf.client;

import archive.Util;
import archive.TextUtil;
import archive.RemoteServerCache;
import archive.ConnectionSettings;
import archive.ConnectionSettingsBuilder;
import archive.OutputSink;
import archive.InputTicket;
import archive.HostSocketAddress;
import archive.NetworkSession;
import archive.DefaultOptions;
import archive.CommandInfo;
import archive.AuthTicket;
import archive.ServerConnection;
import archive.ArchiveItem;
import archive.ProtocolHandler;
import archive.ProtocolRegistry;
import archive.HttpMessages;
import archive.KeyStoreIdentities;
import archive.CheckedTrustSource;
import archive.DefaultTrustSource;
import archive.SslContextFactory;
import archive.CertificateHolder;
import archive.TrustManagerSource;
import arc.exception.TransientIOFailure;
import arc.mf.client.Configuration.Transport;
import arc.network.HostAddress;
import arc.network.transport.TransportLayer;
import archive.SocketTransport;
import archive.XmlSource;
import archive.XmlElement;
import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;

import lombok.SneakyThrows;

public final class RemoteServer extends ServerClient {

    /**
     * Returned by getServiceList; holds the single protocol type "cluster", the same name
     * registerDefaults registers a handler for and writeProtocolOutput handles.
     */
    private static List serviceTypes = Util.asList(new String[] { "cluster" });

    private final ConnectionSettings config;
    private TransportLayer transport;
    /**
     * Set by setEndpoint or, for a proxy, by openSession; null means no separate endpoint. Read
     * through the static getAddress(RemoteServer).
     */
    private InetSocketAddress address2;
    /**
     * host takes the first argument of setSessionProperty (the endpoint's authDomain, or the proxy
     * user in openSession) and domain takes the second (the authUser, or the proxy password).
     */
    private String host, domain;

    private String description = null;
    private boolean servicesLoaded;
    /**
     * Static, so it changes the branch every instance's next loadServices takes.
     */
    private static boolean describeServices = true;
    private Map services = null;
    /**
     * Null until queryMinIoSize first runs. Long.MAX_VALUE turns chunking off, because no long
     * size can be greater than it.
     */
    private Long minIoSize = null;

    /**
     * Guards registerDefaults so the global registration runs once per class loader.
     */
    private static boolean initialized = false;

    public static class ExSSLConnect extends Exception {
    }

    public static class ExConnectionShutdown extends Exception {

        public ExConnectionShutdown(RemoteServer srv) {
            super("Connection that has been shut down/closed");
        }
    }

    public static class ExConnect extends TransientIOFailure {

        public ExConnect(ConnectionSettings config, Throwable e) {
            // For address string "srv" on port 8443 with cause message "refused", the text is
            // "Cannot connect to server srv using port 8443: refused"; with a null cause the
            // suffix is left off.
            super(message(config, e), e);
        }

        private static String message(ConnectionSettings config, Throwable e) {
            String msg = "Cannot connect to server " + config.getAddressString() + " using port " + config.port;
            if (e != null) {
                msg += ": " + e.getMessage();
            }
            return msg;
        }
    }

    /**
     * Volatile static default of 1048576 (2^20). This class has no setter for it.
     */
    private static volatile int readBufferSize = 1048576;

    public static int getReadBufferSize() {
        return readBufferSize;
    }

    private static volatile int writeBufferSize = 1048576;

    public static int getWriteBufferSize() {
        return writeBufferSize;
    }

    /**
     * super receives config.host and false. Each instance starts on SocketTransport.INSTANCE with
     * no endpoint, and registerDefaults is a no-op after the first construction.
     */
    public RemoteServer(ConnectionSettings config) {
        super(config.host, false);

        this.transport = SocketTransport.INSTANCE;
        this.config = config;
        this.address2 = null;
        this.host = null;
        this.domain = null;
        this.servicesLoaded = false;

        registerDefaults();
    }

    /**
     * @param host The host name of the server.
     * @param port Port number to connect server on.
     * @param useHttp Whether to use http or not.
     * @param encrypt Whether to use encryption or not.
     */
    public RemoteServer(String host, int port, boolean useHttp, boolean encrypt) {
        // Sets only host, port, HTTP and encryption; everything else keeps the builder's defaults.
        this(new ConnectionSettingsBuilder().
            setHost(host).
            setPort(port).
            setHttpTransport(useHttp).
            setEncrypted(encrypt).
            build());
    }

    /**
     * Passes true and null to the inherited updateConnection, then hands back whatever session the
     * superclass now holds.
     */
    public final ServerConnection connect() {
        updateConnection(true, null);
        return getSession();
    }
    
    /**
     * A null argument clears only address2; host and domain keep their earlier values.
     */
    public final void setEndpoint(HostSocketAddress netAddress) {
        if (netAddress == null) {
            address2 = null;
            return;
        }
        
        InetSocketAddress address = netAddress.address;
        // Resolves the host name of the address before it is stored
        address.getHostName();
        address2 = address;
        
        setSessionProperty(netAddress.authDomain, netAddress.authUser);
    }

    /**
     * Called from setEndpoint with (authDomain, authUser) and from openSession with (proxy user,
     * proxy password).
     */
    private void setSessionProperty(String solveHost, String domain) {
        this.host = solveHost;
        this.domain = domain;
    }

    /**
     * Returns the configured host name, not the endpoint stored in address2.
     */
    public final String getAddress() {
        return config.host;
    }

    public final int getPort() {
        return config.port;
    }

    public final boolean isHttpTransport() {
        return config.httpTransport;
    }

    public final boolean isEncrypted() {
        return config.encrypted;
    }

    public final ConnectionSettings getConfig() {
        return config;
    }

    /**
     * Builds a new NetworkSession bound to this server on every call.
     */
    @Override
    public final ServerConnection createSession() {
        return new NetworkSession(this);
    }

    @SneakyThrows
    public final Collection getServices() {
        if (services == null) {
            throw new Exception(
                    "Programming error: to use the RemoteServer.services method, call RemoteServer.setCheckPreconditions(true) before connecting.");
        }
        return services.values();
    }

    public static void setDescribeServices(boolean state) {
        describeServices = state;
    }

    /**
     * Loads every service, with force passed as the refresh flag.
     */
    public final void loadServices(ServerConnection session, boolean force) throws ExSyntaxError,
            XPath.ExInvalid, XmlDoc.ExInvalidPathSyntax {
        loadServices(session, null, force);
    }

    /**
     * Synchronized, so concurrent loads cannot interleave their clear and refill. Loading a single
     * named service also sets servicesLoaded, so a later non-refresh call returns early with only
     * that entry in the map.
     */
    public final synchronized void loadServices(ServerConnection session, String name,
            boolean refresh) throws ExSyntaxError, XPath.ExInvalid, XmlDoc.ExInvalidPathSyntax {

        if (!refresh && servicesLoaded) {
            return;
        }

        if (this.services == null) {
            this.services = new HashMap();
        }
        // The map is rebuilt from scratch. Entries are keyed by CommandInfo.name, so a repeated
        // name keeps the last entry.
        this.services.clear();

        // Equivalent to "!describeServices && name == null": only names are listed when
        // descriptions are off and no name is given. Example: describeServices false with name "x"
        // still goes to the describe branch and asks for service x.
        if (!(describeServices || !(name == null))) {
            XmlElement reply = session.execute("system.service.list", null, null, null);
            Collection serviceNames = reply.selectValues("service");
            if (serviceNames != null) {
                for (Iterator i = serviceNames.iterator(); i.hasNext();) {
                    String serviceName = (String) i.next();
                    CommandInfo info = new CommandInfo(serviceName);
                    services.put(info.name, info);
                }
            }
        } else {
            XmlSource q = new XmlSource();
            if (name != null) {
                q.add("service", null, name);
            }
            if (refresh) {
                // The reload flag is sent only on refresh; it is not used by the list branch.
                q.setFlag("reload", true);
            }
            XmlElement reply = session.execute("system.service.describe", q.toText(), null, null);

            Collection serviceElements = reply.selectElements("service");
            if (serviceElements != null) {
                for (Iterator i = serviceElements.iterator(); i.hasNext();) {
                    XmlElement serviceElement = (XmlElement) i.next();
                    CommandInfo info = new CommandInfo(serviceElement);
                    services.put(info.name, info);
                }
            }
        }

        servicesLoaded = true;
    }

    /**
     * The early return also covers a null map. Afterwards the map is empty but not null, so
     * getServices returns an empty collection instead of throwing.
     */
    public final synchronized void clearServices() {
        if (!servicesLoaded) {
            return;
        }

        servicesLoaded = false;
        services.clear();
    }

    /**
     * Static and synchronized, so two constructors racing cannot both register. Sets the HTTP
     * service path and registers the "cluster" protocol handler once.
     */
    private static synchronized void registerDefaults() {
        if (initialized) {
            return;
        }

        HttpMessages.setUrl("/__mflux_svc__/");
        ProtocolRegistry.registerProtocol("cluster", new ProtocolHandler());

        initialized = true;
    }

    @SneakyThrows
    public static ServerConnection openSession(Configuration params, boolean logExceptions) {

        Transport t = params.getTransport();
        if (t == null) {
            throw new Exception("Transport has not been specified in connection configuration");
        }

        if (params.getHost() == null) {
            throw new Exception("Host has not been specified in connection configuration");
        }

        if (params.getPort() == -1) {
            throw new Exception("Port has not been specified in connection configuration");
        }

        // Starts from the builder's debugDefault. HTTPS_TRUSTED forces false, HTTPS_UNTRUSTED
        // forces true and plain HTTPS keeps the default. Any other transport becomes TCPIP. The
        // flag is passed to setUnverified.
        boolean verifyPeer = ConnectionSettingsBuilder.debugDefault;
        TransportType tt;
        if (t.equals(Transport.HTTP)) {
            tt = TransportType.HTTP;
        } else {
            if (t.equals(Transport.HTTPS)) {
                tt = TransportType.HTTPS;
            } else {
                if (t.equals(Transport.HTTPS_TRUSTED)) {
                    tt = TransportType.HTTPS;
                    verifyPeer = false;
                } else {
                    if (t.equals(Transport.HTTPS_UNTRUSTED)) {
                        tt = TransportType.HTTPS;
                        verifyPeer = true;
                    } else {
                        tt = TransportType.TCPIP;
                    }
                }
            }
        }

        ConnectionSettings config = new ConnectionSettingsBuilder().
            setHost(params.getHost()).
            setPort(params.getPort()).
            setTransport(tt).
            setUnverified(verifyPeer).
            build();

        RemoteServer server = new RemoteServer(config);

        // The proxy address and credentials are stored only after updateConnection has run.
        // Writing address2 directly skips the getHostName call in setEndpoint.
        server.updateConnection(logExceptions, null);
        if (params.getProxyHost() != null) {
            server.address2 = new InetSocketAddress(HostAddress.resolve(params.getProxyHost()), params.getProxyPort());
            if (params.getProxyUser() != null) {
                server.setSessionProperty(params.getProxyUser(), params.getProxyPassword());
            }
        }

        ServerConnection session = server.getSession();

        // A token takes precedence over a password. The password logon needs domain, user and
        // password all non-null; otherwise the session is returned without any logon.
        if (params.getToken() == null) {
            if (params.getDomain() != null && params.getUser() != null
                    && params.getPassword() != null) {
                session.logon(params.getDomain(), params.getUser(), params.getPassword());
            }
        } else {
            session.logonWithApp(params.getTokenApp(), params.getToken());
        }

        return session;
    }

    /**
     * Once minIoSize is Long.MAX_VALUE, queryMinIoSize never asks the server and processResults
     * always returns null.
     */
    public final synchronized void disableIoChunking() {
        this.minIoSize = Long.MAX_VALUE;
    }

    /**
     * Queries lazily and caches the result. If the service is absent, the reply lacks
     * reply/response/min-size, or anything is thrown, MAX_VALUE is cached, so a failed query is
     * never retried on this instance.
     */
    private synchronized long queryMinIoSize(ServerConnection session) {
        if (minIoSize == null) {
            try {
                XmlSource w = new XmlSource();
                w.writeEmptyElement("service", new String[] { "if-not-exists", "ignore", "name",
                        "cluster.min.io.size" });
                minIoSize = session.execute(null, "service.execute", w.toText(), null, null,
                        DefaultOptions.DEFAULT_OPTIONS).selectLongOr("reply/response/min-size",
                                Long.MAX_VALUE);
            } catch (Throwable e) {
                minIoSize = Long.MAX_VALUE;
            }
        }
        return minIoSize.longValue();
    }

    @Override
    protected final List getServiceList() {
        return serviceTypes;
    }

    @Override
    protected final List processResults(ServerConnection session, List items) throws ExSyntaxError,
            XPath.ExInvalid, XmlDoc.ExInvalidPathSyntax {

        // processResults returns null when nothing needs chunking; otherwise it returns one ticket
        // per item, in item order.
        long minSize = queryMinIoSize(session);

        boolean hasLargeFile = false;

        // Example: minSize 100 with sizes 50 and 200 finds 200 > 100, so both items are uploaded,
        // including the 50-byte one. A size equal to minSize does not count.
        for (Iterator i = items.iterator(); i.hasNext();) {
            ArchiveItem item = (ArchiveItem) i.next();
            if (item.getSize() > minSize) {
                hasLargeFile = true;
                break;
            }
        }

        if (!hasLargeFile) {
            return null;
        }

        List chunks = new ArrayList(items.size());

        for (Iterator i = items.iterator(); i.hasNext();) {
            ArchiveItem item = (ArchiveItem) i.next();
            InputTicket chunk = writeChunk(session, item);
            if (chunk == null) {
                // A single failed item gives null. With several items, an InputTicket(0, null)
                // placeholder keeps the list aligned with the items.
                if (items.size() == 1) {
                    return null;
                }
                chunk = new InputTicket(0, null);
            }
            chunks.add(chunk);
        }
        return chunks;
    }

    /**
     * Asks the main server for an I/O job, then writes the item to the node named in the reply. A
     * ticket of -1 or a missing node element gives null.
     */
    private static InputTicket writeChunk(ServerConnection session, ArchiveItem item)
            throws ExSyntaxError, XPath.ExInvalid, XmlDoc.ExInvalidPathSyntax {
        XmlSource w = new XmlSource();
        w.setFlag("cluster", true);
        if (item.comment != null) {
            // The comment is sent as "store", path as "type" and file name as "ext".
            w.add("store", null, item.comment);
        }
        if (item.path != null) {
            w.add("type", null, item.path);
        }
        if (item.getFileName() != null) {
            w.add("ext", null, item.getFileName());
        }
        Long timestamp = item.getTimestamp();

        XmlElement response = session.execute("server.io.job.create", w.toText());
        long ticket = response.selectLongOr("ticket", -1L);
        if (ticket == -1) {
            return null;
        }

        XmlElement node = response.selectElement("node", false);
        if (node == null) {
            return null;
        }

        String host = node.selectText("host");
        int port = node.selectInt("port");
        boolean useHttp = node.selectBoolean("http");
        boolean encrypt = node.selectBoolean("encrypt");
        long _ticket = node.selectLong("ticket");
        String _token = node.selectText("token");

        RemoteServer nodeServer = RemoteServerCache.getServer(host, port, useHttp, encrypt);
        ServerConnection _session = nodeServer.getSession();
        try {
            // The node session authenticates with the token from the job reply and reuses the
            // caller's monitor for progress.
            _session.tokenProvider = new AuthTicket(_token);
            _session.monitor = session.monitor;
            XmlSource _w = new XmlSource();
            _w.writeLong("id", _ticket);
            _w.setFlag("complete", true);
            // gen-csum is requested when the item has no source or its source reports no checksum.
            if (!(item.source == null ? false : item.source.hasChecksum())) {
                _w.setFlag("gen-csum", true);
            }
            XmlElement _reply = _session.execute("cluster.io.write", _w.toText(), item, null);
            XmlElement csum = _reply.selectElement("csum", false);
            if (csum != null) {
                // The returned ticket carries the checksum in place of the item's timestamp when
                // the node sends a csum element.
                timestamp = csum.getLong();
            }
        } finally {   
            // Runs even if the write throws: the borrowed monitor is detached and the cached node
            // server's session is disconnected.
            _session.monitor = null;
            _session.disconnect();
        }
        return new InputTicket(ticket, timestamp);
    }

    @Override
    protected final void writeProtocolOutput(String type, XmlElement handleElement,
            OutputSink sink) throws ExSyntaxError, XPath.ExInvalid, XmlDoc.ExInvalidPathSyntax {

        // The type is matched case-insensitively; any other type writes nothing to the sink.
        if (type.equalsIgnoreCase("cluster")) {
            XmlElement node = handleElement.selectElement("node", false);
            String host = node.selectText("host");
            int port = node.selectInt("port");
            boolean useHttp = node.selectBoolean("http");
            boolean encrypt = node.selectBoolean("encrypt");
            long ticket = node.selectLong("ticket");
            String token = node.selectText("token");
            RemoteServer nodeServer = RemoteServerCache.getServer(host, port, useHttp, encrypt);
            ServerConnection _session = nodeServer.getSession();
            try {
                _session.tokenProvider = new AuthTicket(token);
                XmlSource w = new XmlSource();
                w.writeLong("id", ticket);
                w.setFlag("complete", true);
                // The node streams the output straight into sink, and the finally block then
                // clears the token and disconnects.
                _session.execute("cluster.io.read", w.toText(), null, sink);
            } finally {
                _session.tokenProvider = null;
                _session.disconnect();
            }
        }
    }

    /**
     * Builds an SSL context from the default identities and trust source, optionally wrapping the
     * trust source and adding a certificate checker.
     *
     * @param enableHttps whether the default trust source is wrapped.
     * @param checker certificate checker to apply, or <code>null</code>.
     * @return a new SSL context.
     */
    public static SSLContext createSslContext(boolean enableHttps, CertificateHolder checker) {
        KeyStoreIdentities identities = TextUtil.getIdentityStore();
        TrustManagerSource trustSource = TextUtil.getTrustStore();
        // The checker wrapper is applied last, so it sits outermost around the optional
        // DefaultTrustSource wrapper.
        if (enableHttps) {
            trustSource = new DefaultTrustSource(trustSource);
        }
        if (checker != null) {
            trustSource = new CheckedTrustSource(trustSource, checker);
        }

        SslContextFactory factory = new SslContextFactory(identities, trustSource);
        return factory.createSslContext();
    }

    // Accessors...
    public static ConnectionSettings getConfig(RemoteServer instance) {
        return instance.config;
    }

    public static TransportLayer getTransport(RemoteServer instance) {
        return instance.transport;
    }

    public static InetSocketAddress getAddress(RemoteServer instance) {
        return instance.address2;
    }

    /**
     * Always returns null; no token is stored on the instance.
     */
    public static String getToken(RemoteServer instance) {
        return null;
    }

    /**
     * Returns the host field set by setSessionProperty, not config.host.
     */
    public static String getHost(RemoteServer instance) {
        return instance.host;
    }

    public static String getDomain(RemoteServer instance) {
        return instance.domain;
    }
}
