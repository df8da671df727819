/*
 * Runs a service either directly on a session or, with a nonzero cluster ticket, wrapped in a
 * "service.execute" request. For the wrap, the ticket and the service name plus raw arguments go
 * into XML, and the reply's "reply/response" element comes back. execute opens a fresh connection
 * from the stored server, attaching an AuthTicket when an identity was given. It always
 * disconnects that connection afterwards.
 */
package archive;

import arc.mf.client.RemoteServer;
import arc.xml.XmlDoc;

/*
 * A call which may be transferred to be executed remotely on a cluster node
 */
final class ClusterCall {
	ServerConnection session;
	private long     clusterTicket;
	private RemoteServer server;
	private String   identity;
	long             clusterId;

	public ClusterCall(ServerConnection session, long clusterTicket) {
		this.session       = session;
		this.clusterTicket = clusterTicket;
		this.clusterId     = 0;
	}
	public ClusterCall(RemoteServer server, long clusterId, String identity, long clusterTicket) {
		this.server        = server;
		this.clusterId     = clusterId;
		this.identity      = identity;
		this.clusterTicket = clusterTicket;
	}
	/**
	 * A cluster id of 0, as set by the session constructor, marks the call as local.
	 */
	public final boolean isLocal() {
		return clusterId == 0;
	}
	XmlElement execute(String service, String args, ArchiveItem content, OutputSink stream) throws XmlDoc.ExInvalidPathSyntax {
		ServerConnection session = this.server.createConnection();
		if(this.identity != null) session.tokenProvider = new AuthTicket(this.identity);
		try {
			return executeOn(session, service, args, content, stream);
		} finally {
			// Runs even when the service throws, so the connection made for this single call is
			// released.
			session.disconnect(false);
		}
	}
	XmlElement executeOn(ServerConnection session, String service, String args, ArchiveItem content, OutputSink stream) throws XmlDoc.ExInvalidPathSyntax {
		// A ticket of 0 bypasses cluster wrapping and sends the service with its own name and
		// arguments.
		if(clusterTicket == 0) return session.execute(service, args, content, stream);
		// execute on cluster
		XmlSource xml = new XmlSource();
		xml.writeLong("cluster-ticket", clusterTicket);
		xml.startTag("service", new String[]{"name", service});
		if(args != null) xml.writeRawText(args);
		xml.endElement();
		XmlElement reply = session.execute("service.execute", xml.toText(), content, stream);
		// The wrapped reply nests the real response, so callers get the same shape as from a
		// direct call.
		return reply.selectElement("reply/response", false);
	}
}
