/*
 * Keeps a process-wide list of RemoteServer objects so that repeated requests for the same host,
 * port, HTTP flag and encryption flag share one instance. Lookups lock the class and scan the list
 * in order. A miss creates a server marked connected with IO chunking disabled and appends it;
 * this class never removes entries.
 */
package archive;

import arc.mf.client.RemoteServer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class RemoteServerCache {

    private static List servers = null;

    public RemoteServerCache() {
    }

    public static synchronized RemoteServer getServer(String host, int port, boolean http, boolean encrypt) {
        if (servers == null) {
            servers = new ArrayList();
        }
        Iterator i = servers.iterator();

        while (i.hasNext()) {
            RemoteServer server = (RemoteServer) i.next();
            // The host string must equal the server's getAddress value exactly; any other spelling
            // of the same host makes a new entry.
            if (server.getAddress().equals(host)) {
                if (server.getPort() == port && server.isHttpTransport() == http && server.isEncrypted() == encrypt) {
                    return server;
                }
            }
        }
        RemoteServer newServer = new RemoteServer(host, port, http, encrypt);
        newServer.setConnected(true);
        newServer.disableIoChunking();
        servers.add(newServer);
        return newServer;
    }
}
