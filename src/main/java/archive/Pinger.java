/*
 * Measures throughput to a server by pinging it with a given number of filler bytes and reports
 * the result as XML. With one thread it pings over the given connection and changes that
 * connection's send buffer only for the call. With more threads it copies the connection once per
 * thread, starts a PingWorker on each copy, releases them together and waits for each in turn. It
 * then sums the received bytes into total, time and rate elements. pingOnce can instead have the
 * server create a ping job, run it on the controller or a cluster node, and tag the reply with
 * which one answered.
 */
package archive;

import arc.mf.client.RemoteServer;
import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Sends pings to the server.
 */
public final class Pinger implements PerfTask {
    /**
     * -1 means the connection's current send buffer size is kept.
     */
    private final int sendBufferSize;
    private final boolean viaServer;
    private final int threadCount;
    private final long totalBytes;

    public Pinger(long totalBytes, int sendBufSize, int threadCount, boolean viaServer) {
        this.totalBytes = totalBytes;
        this.sendBufferSize = sendBufSize;
        this.threadCount = threadCount;
        this.viaServer = viaServer;
    }

    private XmlElement pingThreaded(ServerConnection conn) throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid, IOException {
        // Read before any change so that the finally blocks can put it back.
        int oldBufSize = conn.getSendBufferSize();
        XmlElement xml;
        int desBufSize;
        if (this.threadCount == 1) {
            // setSendBufferSize returns the size actually applied; a mismatch only prints a
            // warning, and the ping still runs.
            if (this.sendBufferSize != -1 && (desBufSize = conn.setSendBufferSize(this.sendBufferSize)) != this.sendBufferSize) {
                System.out.println(new StringBuilder().append("Warning: Send buffer size requested: ").append(this.sendBufferSize).append(", but set to: ").append(desBufSize).toString());
            }

            try {
                xml = pingOnce(conn, totalBytes, viaServer);
                // true turns the controller or cluster-node marker into a child element, which
                // suits a single standalone result.
                return buildPingResult(xml, true);
            } finally {
                if (this.sendBufferSize != -1) {
                    conn.setSendBufferSize(oldBufSize);
                }

            }
        } else {
            // Integer division drops the remainder: 10 bytes over 3 threads sends 3 each, 9 in
            // all. The total below counts the bytes the server reports, not totalBytes.
            long bytesSplit = totalBytes / threadCount;
            List conns = new ArrayList(threadCount);
            try {
                List pingWorkers = new ArrayList(threadCount);

                for (int i = 0; i < threadCount; ++i) {
                    // Each worker gets its own connection copy. The copy joins conns before its
                    // thread starts, so the finally block disconnects it even if a later step
                    // throws.
                    ServerConnection workerConn = conn.copyConnection(true);
                    if (this.sendBufferSize != -1) {
                        workerConn.setSendBufferSize(this.sendBufferSize);
                    }

                    conns.add(workerConn);
                    PingWorker worker = new PingWorker(workerConn, bytesSplit, this.viaServer);
                    pingWorkers.add(worker);
                    Thread t = new Thread(worker);
                    // The thread starts but waits inside PingWorker.run until the release loop
                    // below.
                    t.start();
                }

                xml = new XmlElement("pings");
                xml.addAttribute(new Attribute("nb-threads", String.valueOf(threadCount)));
                long bytesReceived = 0L;
                // Timing starts before the release loop, so it spans from releasing the first
                // worker to collecting the last result.
                long startTime = Time.currentTimeMillis();
                Iterator workerIt = pingWorkers.iterator();

                long endTime;
                PingWorker pingWorker;
                while (workerIt.hasNext()) {
                    pingWorker = (PingWorker) workerIt.next();
                    pingWorker.release();
                }

                workerIt = pingWorkers.iterator();

                while (workerIt.hasNext()) {
                    pingWorker = (PingWorker) workerIt.next();
                    // Waits for the workers in list order. A worker's exception is rethrown here,
                    // the remaining workers are skipped, and the finally block runs.
                    XmlElement workerResult = pingWorker.getResult();
                    // Adds the byte count each server reply reports under size/@bytes.
                    bytesReceived += workerResult.selectLong("size/@bytes");
                    xml.appendChild(buildPingResult(workerResult, false));
                }

                endTime = Time.currentTimeMillis();
                long elapsed = endTime - startTime;
                // Elapsed milliseconds become seconds, so 2500 ms gives 2.5. The rate comes from
                // DataSizes.ratio over the summed bytes and those seconds.
                double seconds = (double) elapsed / 1000.0D;
                double rate = DataSizes.ratio(bytesReceived, seconds);
                XmlElement total;
                (total = new XmlElement("total", String.valueOf(bytesReceived))).addAttribute(new Attribute("units", "bytes"));
                xml.appendChild(total);
                XmlElement time;
                (time = new XmlElement("time", String.valueOf(seconds))).addAttribute(new Attribute("units", "seconds"));
                xml.appendChild(time);
                XmlElement rateElement;
                (rateElement = new XmlElement("rate", rate)).addAttribute(new Attribute("units", DataSizes.formatRate(bytesReceived, seconds)));
                xml.appendChild(rateElement);
                return xml;
            } finally {
                Iterator connIt = conns.iterator();

                while (connIt.hasNext()) {
                    ServerConnection workerConn = (ServerConnection) connIt.next();
                    // Each copy is set back to the original connection's size (skipped when that
                    // was -1) and then disconnected, whether or not the pings succeeded.
                    if (oldBufSize != -1) {
                        workerConn.setSendBufferSize(oldBufSize);
                    }

                    workerConn.disconnect(false);
                }

            }
        }
    }

    /**
     * Rewraps a ping reply as a "ping" element that carries the controller marker or, failing
     * that, the cluster-node marker: as a child element when embedAttribs is true, otherwise as an
     * attribute. The reply's children are appended after it, and a reply with neither marker gets
     * no marker.
     */
    private static XmlElement buildPingResult(XmlElement xml, boolean embedAttribs) {
        XmlElement xmlX = new XmlElement("ping");
        Attribute controller;
        if ((controller = xml.getAttribute("controller")) == null) {
            Attribute clusterNode;
            if ((clusterNode = xml.getAttribute("cluster-node")) != null) {
                if (embedAttribs) {
                    xmlX.appendChild(new XmlElement(clusterNode.localName, clusterNode.formatValue((SplitPart) null)));
                } else {
                    xmlX.addAttribute(clusterNode);
                }
            }
        } else if (embedAttribs) {
            xmlX.appendChild(new XmlElement(controller.localName, controller.formatValue((SplitPart) null)));
        } else {
            xmlX.addAttribute(controller);
        }

        xmlX.appendChildren(xml.children);
        return xmlX;
    }

    /**
     * bytesX is the filler payload size, with none sent at 0 or below, and succeeds selects the
     * job route. The call-time child records the wall time of the whole exchange, including job
     * creation.
     */
    static XmlElement pingOnce(ServerConnection conn, long bytesX, boolean succeeds) throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid, IOException {
        long startTime = Time.currentTimeMillis();
        XmlElement xml;
        // Only RemoteServer clients take the job route; all others use the connection's own ping
        // whatever the flag says.
        if (succeeds && conn.client instanceof RemoteServer) {
            SessionRef sesRef = new SessionRef(conn);

            // Ask the server which node should run the ping job.
            XmlSource in = new XmlSource();
            in.push("service", new String[]{"name", "cluster.service.job.create", "if-not-exists", "ignore"});
            in.put("service", null, "server.ping");
            in.pop();
            XmlElement job = sesRef.session.execute("service.execute", in.toText(), null, null);
            XmlElement node;
            ClusterCall callX;
            // With no node element, the job runs on this server under its ticket (0 if absent).
            // Otherwise the reply names the node's host, port, transport flags, token and ticket,
            // and RemoteServerCache reuses a server object for that node.
            if ((node = job.element("node", false)) == null) {
                long ticket = job.selectLongOr("ticket", 0L);
                callX = new ClusterCall(sesRef.session, ticket);
            } else {
                long uuid = node.selectLong("@uuid");
                RemoteServer server = RemoteServerCache.getServer(node.value("host"), node.selectInt("port"), node.selectBoolean("http"), node.selectBoolean("encrypt"));
                String token = node.value("token");
                long ticket = node.selectLong("ticket");
                callX = new ClusterCall(server, uuid, token, ticket);
            }

            ArchiveItem data = null;
            if (bytesX > 0L) {
                // The payload is a ByteFillStream of bytesX bytes.
                data = new ArchiveItem("data", new ByteFillStream(bytesX), (String) null);
            }

            XmlElement xml1;
            // Local jobs run on the current session and remote ones through the cluster call; the
            // marker added next tells the two apart for buildPingResult.
            if (callX.isLocal()) {
                xml1 = callX.executeOn(callX.session, "server.ping", null, data, null);
            } else {
                xml1 = callX.execute("server.ping", null, data, null);
            }

            if (callX.isLocal()) {
                xml1.addAttribute(new Attribute("controller", "true"));
            } else {
                xml1.addAttribute(new Attribute("cluster-node", String.valueOf(callX.clusterId)));
            }

            xml = xml1;
        } else {
            xml = conn.ping(bytesX);
        }

        long endTime = Time.currentTimeMillis();
        long elapsed = endTime - startTime;
        double seconds = (double) elapsed / 1000.0D;
        XmlElement callTime;
        (callTime = new XmlElement("call-time", String.valueOf(seconds))).addAttribute(new Attribute("units", "seconds"));
        xml.appendChild(callTime);
        return xml;
    }

    @Override
    public Object invoke(ServerConnection conn) throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid, IOException {
        return this.pingThreaded(conn);
    }
}
