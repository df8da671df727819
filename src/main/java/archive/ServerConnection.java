/*
 * Runs named services on a server over a request/reply exchange. A session id comes from
 * logonSession, or a token provider authenticates each request. executeService is the entry point:
 * it first tries executeWithTickets, which swaps attachments the client can resolve for input
 * tickets, and otherwise calls executeRequest. executeRequest sends keep-alive pings, builds the
 * args, calls sendRequest (at most two send attempts, then checkReply parses and validates the
 * reply XML) and routes any reply attachments to the caller's OutputSink. Subclasses supply the
 * transport through sendPacket and receiveReply. Most public methods synchronize on the instance,
 * lock guards sessionId and credentials, and checked exceptions leave as unchecked through
 * sneakyThrow.
 */
package archive;

import arc.archive.ArchiveXmlOutput;
import arc.exception.AbortedException;
import arc.file.matching.FileSystemCompiler;
import arc.message.DimeRecord;
import arc.mf.client.ServerClient;
import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * Low-level connection to the server.
 */
public abstract class ServerConnection implements Connection {
	/**
	 * Supplies new connections for copyConnection, output protocols, the host name, input-ticket
	 * resolution and forwarded resource requests.
	 */
	ServerClient client;

	// The session ID associated with this connection.
	private String sessionId;
	/**
	 * Session timeout in milliseconds, set by a full logon; while it stays -1, executeRequest
	 * sends no keep-alive pings.
	 */
	private int sessionTimeout = -1;
	/**
	 * Time of the last request or logon, used by the keep-alive check; -1 until the first one.
	 */
	private long lastPingTime = -1L;
	/**
	 * Created lazily as a Vector by addListener and stays null until then.
	 */
	private List listeners = null;
	/**
	 * Reused XML writer for the outer request document; sendRequest creates it on first use and
	 * resets it on each call.
	 */
	private XmlSource requestBuilder;
	/**
	 * Guards sessionId and credentials so copyConnection reads a consistent pair while
	 * logonSession writes them.
	 */
	private Object lock = new Object();

	/**
	 * Credentials from the last logon or reattach, copied by copyConnection for new connections;
	 * null after a plain session-id reattach.
	 */
	public Credentials credentials;

	/**
	 * Read again on each send attempt to choose the type of the XML part.
	 */
	private boolean compressed;
	private boolean interactive = true;
	/**
	 * Progress listener passed to sendPacket and used for received attachments; copyConnection
	 * shares it with copies.
	 */
	public TransferProgressListener monitor;
	/**
	 * Set while tryReconnect runs, so a second call on this instance returns false instead of
	 * starting another probe.
	 */
	private boolean reconnecting = false;
	/**
	 * Taken once at construction and passed to receiveReply on every read.
	 */
	private int generation = ServerClient.nextGeneration();

	// application token.
	public AuthTicket tokenProvider;

	/**
	 * No server call happens here; sessionId stays null until logonSession or a logon method runs.
	 */
	public ServerConnection(ServerClient client) {
		this.client = client;
		this.sessionId = null;
		this.monitor = null;
	}

	// Disconnect from the server.
	public final void disconnect() {
		disconnect(true);
	}

	// Disconnect from the server, ignoring any error.
	public final void disconnectQuietly() {
		// Swallows every Throwable, including Errors, thrown while disconnecting.
		try {
			disconnect(true);
		} catch (Throwable t) {
		}
	}

	/*
	 * Disconnect the connection from the server.
	 */
	public final void disconnect(boolean destroySession) {
		// The builder is dropped first, then the subclass hook runs with disconnecting=false; the
		// base hook does nothing.
		clearRequestBuilder();
		onStateChange(destroySession, false);
	}

	// Add an ArchiveMarker listener.
	public final synchronized void addListener(ArchiveMarker listener) {
		// The list is created on first add, so listeners stays null for connections that never
		// register one.
		if (listeners == null) {
			listeners = new Vector();
		}
		listeners.add(listener);
	}

	// Does this connection have a session id?
	public final boolean hasSession() {
		// False for a connection that authenticates only through tokenProvider.
		return sessionId != null;
	}

	/**
	 * Sets the compressed flag sent with requests.
	 */
	public final synchronized void setCompressed(boolean compressed) {
		this.compressed = compressed;
	}

	/**
	 * Marks the session as worked by a person (true) or by a program such as a scenario thread.
	 */
	public final synchronized void setInteractive(boolean interactive) {
		this.interactive = interactive;
	}

	// Return whether requests are sent compressed.
	private synchronized boolean isCompressed() {
		return compressed;
	}

	/**
	 * Log on to the server with an user/domain/password. Return the session
	 * ID.
	 */
	public final String logon(String domain, String user, String password) {
		// A null session key makes logonSession send a full system.logon instead of reattaching.
		return logonSession(null, new Credentials(null, domain, user, password));
	}

	public final String logonWithApp(String app, String token) {
		// The two-argument Credentials carries an application and token, so the logon sends a
		// token element instead of domain, user and password.
		return logonSession(null, new Credentials(app, token));
	}

	/**
	 * Reattach to an earlier server session using the session id.
	 */
	public final synchronized void logonWithSessionId(String sid) {
		// No server call is made: the id is stored with null credentials and onLogonComplete runs
		// with reconnect=true.
		logonSession(sid, null);
	}

	// Create a new connection sharing this connection's session or token.
	public final ServerConnection copyConnection(boolean logon) {
		try {
			// Without a token provider, the copy reattaches to this connection's session id with
			// copied credentials. With one, the copy skips logon and shares the same provider, so
			// each of its requests authenticates on its own.
			if (tokenProvider == null) {
				Credentials creds;
				String sid;

				// Snapshot the session id and credentials under lock so a concurrent logonSession
				// cannot leave them mismatched.
				synchronized (lock) {
					if (sessionId == null) {
						throw new ServerClient.ExNotConnected();
					}
					sid = sessionId;
					creds = (credentials == null) ? null : new Credentials(credentials);
				}

				ServerConnection c = client.createConnection();
				try {
					// If reattaching fails, the new connection is disconnected before the error is
					// rethrown, so no half-built copy is returned.
					c.logonSession(sid, creds);
				}
				catch (Throwable t) {
					c.disconnect(true);
					throw t;
				}

				c.monitor = this.monitor;

				return c;
			} else {
				ServerConnection c = client.createConnection();
				c.tokenProvider = this.tokenProvider;
				c.monitor = this.monitor;

				return c;
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/** Send a synchronous XML service request to the server. */
	public final XmlElement execute(String name, String args) {
		return execute(null, name, args, null, null);
	}

	/** Send a synchronous XML service request to the server. */
	public final XmlElement execute(ServerTarget target, String name, String args) {
		return execute(target, name, args, null, null);
	}

	/** Send a synchronous XML service request to the server. */
	public final XmlElement execute(String name, String args, ArchiveItem attachment, OutputSink callback) {
		return execute(null, name, args, attachment, callback);
	}

	/** Send a synchronous XML service request to the server. */
	public final XmlElement execute(ServerTarget target, String name, String args,
			ArchiveItem attachment, OutputSink callback) {
		return execute(target, name, args, attachment, callback, null);
	}

	/** Send a synchronous XML service request to the server. */
	@Override
	public final XmlElement execute(ServerTarget target, String name, String args,
			ArchiveItem attachment, OutputSink callback, ExecRequest req) {

		List attachments;

		// A single attachment is wrapped in a one-element list, because the ticket and request
		// paths work only with lists.
		if (attachment == null) {
			attachments = null;
		} else {
			attachments = new ArrayList(1);
			attachments.add(attachment);
		}

		return executeService(target, name, args, attachments, callback, req);
	}


	@Override
	public final synchronized XmlElement executeService(ServerTarget target, String name, String args,
			List attachments, OutputSink callback, ExecRequest req) {
		try {
			// A call needs a session id or a token provider, unless its name is in ServerClient's
			// no-logon service set.
			if ((sessionId == null && tokenProvider == null)
					&& !ServerClient.getNoLogonServices().contains(name)) {
				throw new ServerClient.ExNotConnected();
			}

			// Returns null when no attachment could be turned into a ticket, or when the ticket
			// call's result has no reply/response element; in both cases the request is then sent
			// the ordinary way.
			XmlElement reply = executeWithTickets(target, name, args, attachments, callback, req);
			if (reply != null) {
				return reply;
			}

			// No overlaid protocol environment is passed, so sendRequest never reaches
			// rejectProtocol from here.
			return executeRequest(target, name, args, attachments, null, callback, req);
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	private synchronized XmlElement executeRequest(ServerTarget target,
			String name, String args, List attachments, Environment listeners,
			OutputSink callback, ExecRequest req) {
		try {
			// Pooled writer for the args document, returned to the pool in the finally at the end.
			XmlSource w = WriterPool.acquire();

			try {
				/*
				 * Ping the server if necessary, to prevent session time-out
				 */
				if (!Util.isEqual(name, "system.logon") && sessionTimeout != -1) {
					int warning = sessionTimeout - 60000;
					if (warning < 0) {
						warning = 1000;
					}
					// Check the elapsed time since the last ping
					long ct = Time.currentTimeMillis();
					if (lastPingTime == -1L || ((ct - lastPingTime) < warning)) {
						lastPingTime = ct;
					} else {
						lastPingTime = ct;
						execute("server.ping", null, null, null);
					}
				}

				// execute request

				w.startTag("args", (String[]) null);
				w.writeRawText(args);
				w.endElement();

				// The callback's size and capacity bound how many outputs the server may return;
				// with no callback both stay 0.
				int callbackLow = 0;
				int callbackHigh = 0;
				List pref = null;

				if (callback != null) {
					callbackLow = callback.getSize();
					callbackHigh = callback.getCapacity();
					pref = this.client.getOutputProtocols();
				}

				if (ServerClient.isDebug()) {
					if (attachments != null) {
						attachments.size();
					}
					w.toText();
				}

				// The abort callback, the status listener and the poll interval come from req;
				// with no req they are null, null and 0.
				Callback2 scb = (req == null ? null
						: req.callback);

				ServiceStatusListener2 lst = (req == null ? null
						: req.statusListener);

				int retries = (req == null ? 0
						: req.pollInterval);

				ArchiveRequest request = sendRequest(target, name, w.toText(),
						attachments, null, callbackLow, callbackHigh,
						(Environment) null, scb, lst, retries, pref);

				try {

					DimeReader reply = request.archive;
					Collection entries = request.entries;
					XmlElement msg = request.filter;

					int attachmentCount;
					int resultCount;

					// Without attachment descriptors both counts come from what the reply still
					// holds. With descriptors, every entry counts as an attachment but
					// service-response entries are not results; for example three entries, one of
					// them a service-response, give attachmentCount 3 and resultCount 2.
					if (entries == null) {
						attachmentCount = reply.remaining();
						resultCount = reply.remaining();
					} else {
						attachmentCount = entries.size();
						resultCount = 0;
						for (Iterator it = entries.iterator(); it.hasNext();) {
							XmlElement e = (XmlElement) it.next();
							String type = e.getAttributeValue("@type");
							if (!Util.isEqual(type, "service-response")) {
								++resultCount;
							}
						}
					}

					/*
					 * check output counts.
					 */
					if (resultCount == Integer.MAX_VALUE) {
						resultCount = (entries == null ? 0 : entries.size());
					}
					// With no callback any attachment is a mismatch; with one, the result count
					// must lie within the callback's size and capacity. The reply is closed before
					// either exception.
					if (callback == null) {
						if (attachmentCount > 0) {
							ServerClient.closeReply(reply);
							throw new ServerClient.ExOutputMismatch(name,
									resultCount, 0);
						}
					} else {
						if (resultCount < callbackLow || resultCount > callbackHigh) {
							ServerClient.closeReply(reply);
							throw new ServerClient.ExOutputMismatch(name,
									callbackLow, callbackHigh, resultCount);
						}

						if (attachmentCount > 0) {
							// A ContentCallback gets one LazyArchiveEntry per attachment over the
							// reply stream, with name, size and type taken from the descriptors,
							// or null, -1 and null when there are none.
							if (callback instanceof ContentCallback) {
								/*
								 * content callback.
								 */
								if (Util.isEmpty(entries)) {
									for (int i = 0; i < attachmentCount; i++) {
										new LazyArchiveEntry(
												reply, null, -1L, null);
									}
								} else {
									for (Iterator it = entries.iterator(); it
											.hasNext();) {
										XmlElement e = (XmlElement) it.next();
										e.getAttributeValue("@id");
										String type = e.getAttributeValue("@type");
										String name2 = e.getAttributeValue("type");
										long size = e.selectLongOr("size", -1L);
										new LazyArchiveEntry(
												reply, name2, size, type);
									}
								}
							} else {
								/*
								 * output stream callback.
								 */
								Iterator it = entries == null ? null : entries
										.iterator();
								for (int i = 0; i < attachmentCount; i++) {
									XmlElement entry = null;
									XmlElement resource = null;
									XmlElement response = null;

									if (it != null && it.hasNext()) {
										entry = (XmlElement) it.next();
										if (Util.isEqual(entry
												.getAttributeValue("@type"),
												"service-response")) {
											response = readResponse(reply);
										} else {
											resource = entry
													.selectElement("resource", false);
										}
									}
									if (response == null) {
										if (resource == null) {
											receiveAttachments(reply, entry, msg,
													callback);
										} else {
											client
													.executeRequest(
															resource
																	.getAttributeValue("@proto"),
															resource, callback);
										}
									} else {
										msg.appendChild(response);
									}
								}
							}
						}
					}
				} catch (Throwable t) {
					// On any failure while handling outputs the reply archive is closed before
					// rethrowing; a failure during close is ignored.
					try {
						request.archive.close();
					} catch (Throwable t2) {
					}
					throw t;
				}

				// return reply
				return request.filter;
			} catch (ServerClient.ExServer e) {
				// Server error classes are compared by name, ignoring case, and the known session,
				// authentication, authorization, licence and abort classes become specific client
				// exceptions; any other ExServer is rethrown unchanged.
				if (e.getErrorClass().equalsIgnoreCase(
						"arc.mf.server.Session$ExSessionInvalid")) {
					throw new ServerClient.ExSessionInvalid();
				}
				if (e.getErrorClass().equalsIgnoreCase(
						"arc.mf.authentication.Authentication$ExFailure")) {
					throw new ServerClient.ExAuthenticationFailure();
				}
				if (e
						.getErrorClass()
						.equalsIgnoreCase(
								"arc.mf.authentication.Authentication$ExPasswordExpired")) {
					throw new ServerClient.ExAuthenticationPasswordExpired();
				}
				if (e
						.getErrorClass()
						.equalsIgnoreCase(
								"arc.mf.authentication.Authentication$ExFailureLocked")) {
					throw new ServerClient.ExAuthenticationFailureLocked();
				}
				if (e
						.getErrorClass()
						.equalsIgnoreCase(
								"arc.mf.authentication.Authentication$ExFailureAttemptsRemain")) {
					// A message such as "Logon failed, attempts remaining [3]." gives rem=3; if
					// the message does not match, a plain authentication failure is thrown
					// instead.
					Pattern pp = Pattern
							.compile("^.*remaining \\[(\\d{1,})\\].$");
					Matcher mm = pp.matcher(e.getMessage());
					int rem = -1;
					if (mm.find()) {
						rem = Integer.parseInt(mm.group(1));
					}
					if (rem >= 0) {
						throw new ServerClient.ExAuthenticationFailureAttemptsRemain(
								rem);
					} else {
						throw new ServerClient.ExAuthenticationFailure();
					}
				}
				if (e
						.hasErrorClass("arc.mf.authentication.Authentication$ExZeroFailureAttemptsRemain")) {
					throw new ServerClient.ExAuthenticationFailureZeroAttemptsRemain();
				}
				if (e
						.hasErrorClass("arc.exception.ExNotAuthorized")) {
					throw new ServerClient.ExNotAuthorized(e.getReason());
				}
				if (e
						.hasErrorClass("arc.mf.server.Actor$ExNotAuthorized")) {
					throw new ServerClient.ExNotAuthorized(e.getReason());
				}
				if (e
						.getErrorClass()
						.equalsIgnoreCase(
								"arc.mf.licence.Licence$ExNoLicence")) {
					throw new ServerClient.ExNoLicence(e.getMessage());
				}
				if (e.getErrorClass().equalsIgnoreCase("arc.utils.Task$ExAborted")) {
					throw new ServerClient.ExAborted(e.getMessage());
				}

				throw e;
			} finally {
				WriterPool.release(w);
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Sends the request as service.execute: the original service and args come first, then one
	 * input-ticket per resolved input. Tickets match attachments by position k, and only
	 * attachments whose ticket id is 0 are still sent as real attachments.
	 */
	private XmlElement executeWithTickets(ServerTarget target, String name, String args,
			List attachments, OutputSink callback, ExecRequest req)
			throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid {

		if (Util.isEmpty(attachments)) {
			return null; // execute normally.
		}

		List tickets = client.resolveInputs(this, attachments);

		if (Util.isEmpty(tickets)) {
			return null; // execute normally.
		}

		XmlSource w = WriterPool.acquire();

		try {
			final String[] svcAttrs = new String[] { "name", name };
			w.startTag("service", svcAttrs);

			if (args != null) {
				w.writeRawText(args);
			}

			w.endElement();

			List remaining = null;

			int k = 0;
			for (Iterator it = tickets.iterator(); it.hasNext(); k++) {
				InputTicket it2 = (InputTicket)it.next();
				// The remaining list is made on the first zero ticket id; for ticket ids 7, 0, 9
				// it holds only the attachment at index 1.
				if (it2.ticketId == 0L && remaining == null) {
					remaining = new ArrayList(attachments.size());
				}
				if (it2.ticketId == 0L) {
					remaining.add(attachments.get(k));
				}

				// The csum attribute is null when the ticket carries no checksum.
				final String[] tktAttrs = new String[] {
					"csum", it2.checksum == null ? null : it2.checksum.toString()
				};
				w.writeLongElement("input-ticket", tktAttrs, it2.ticketId);
			}

			XmlElement svcReply = executeRequest(target, "service.execute", w
					.toText(), remaining, null, callback, req);

			return svcReply.selectElement("reply/response", false);
		} finally {
			WriterPool.release(w);
		}
	}

	/** Send ping to server to keep connection alive */
	public final XmlElement ping(long size) throws IOException {
		// A positive size attaches a generated stream of that many bytes under the name data; 0 or
		// less sends a bare server.ping.
		ArchiveItem attach = null;
		if (size > 0L) {
			attach = new ArchiveItem("data", new ByteFillStream(size), null);
		}
		return execute("server.ping", null, attach, null);
	}

	/**
	 * Get the send buffer size of the socket.
	 */
	public abstract int getSendBufferSize() throws SocketException;

	/**
	 * Set the send buffer size of the socket.
	 */
	public abstract int setSendBufferSize(int size) throws SocketException;

	/**
	 * Optional key appended to the session cache key, so that different
	 * clients for the same user can cache separate sessions.
	 */
	protected String getClientKey() {
		// With the default null, the session cache key is just domain:user.
		return null;
	}

	/**
	 * Invoked after logon. The 'reconnect' flag is true when an existing
	 * session id was reused.
	 */
	protected void onLogonComplete(ServerConnection conn, boolean reconnect)
			throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid {
	}

	/**
	 * Connection hook for subclasses.
	 */
	public void onConnect(ServerConnection cc)
			throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid {

	}

	/**
	 * Transport hook: writes the parts with the XML part first. An ExRetry makes sendRequest
	 * rewind its inputs and try once more.
	 */
	protected abstract void sendPacket(PartList parts, TransferProgressListener listener)
			throws ArchiveXmlOutput.ExInvalidType,
			FileSystemCompiler.ExTerminated, DimeRecord.ExInvalidDIMEFormat,
			ServerClient.ExRetry, IOException, InterruptedException;

	/**
	 * Transport hook: reads the reply for the given generation. An ExReceiveTimeout makes
	 * sendRequest probe the server with tryReconnect.
	 */
	protected abstract DimeReader receiveReply(int gen)
			throws ServerClient.ExReceiveTimeout, ServerClient.ExRetry,
			SocketException;

	/**
	 * Always throws; sendRequest calls it when an overlaid protocol environment is present.
	 */
	protected void rejectProtocol(Environment el) {
		throw sneakyThrow(new Exception(
				"Connection does not handle overlaid network protocols"));
	}

	protected boolean supportsReconnect() {
		return true;
	}

	/**
	 * Hook called by disconnect; the base class does nothing.
	 */
	protected void onStateChange(boolean destroySession, boolean disconnecting) {
	}

	/**
	 * Log on with the given credentials, or reattach to the given session.
	 * Returns the session id.
	 */
	public synchronized String logonSession(String sessionKey,
			Credentials creds) {
		try {
			boolean reattach;
			// Full logon path. With the session cache enabled, "domain:user", plus ":clientKey" if
			// the subclass gives one, is hashed and sent as sid, so users of the same key can
			// share a cached session.
			if (sessionKey == null) {
				reattach = false;
				String hashKey = null;
				if (ServerClient.useSessionCache()) {
					hashKey = creds.domain + ":" + creds.user;
					// If a sub-type has a "client key", associate with session
					String key = getClientKey();
					if (key != null) {
						hashKey += ":" + key;
					}
					sessionKey = ServerClient.hashKey(hashKey);
				}

				// Body order: optional hook decoration, app, host, then domain, user and password
				// or else token, then sid.
				final XmlSource w = WriterPool.acquire();
				try {
					if (ServerClient.getSessionHook() != null) {
						ServerClient.getSessionHook().decorate(w);
					}
					if (creds.application != null) {
						w.writeElementText("app", null, creds.application);
					}

					w.writeElementText("host", null, this.client.getHostName());

					if (creds.token == null) {
						w.writeElementText("domain", null, creds.domain);
						w.writeElementText("user", null, creds.user);
						w.writeElementText("password", null, creds.password);
					} else {
						w.writeElementText("token", null, creds.token);
					}
					if (sessionKey != null) {
						w.writeElementText("sid", null, sessionKey);
					}

					// At this point there may be no session, so this call passes executeService's
					// check only if system.logon is in the no-logon service set.
					XmlElement reply = execute("system.logon", w.toText(), null, null);

					synchronized (lock) {
						try {
							// The timeout attribute is multiplied by 1000 to get milliseconds, so
							// 600 becomes 600000. Any failure reading these values is reported as
							// a protocol error.
							sessionId = reply.getAttributeValue("session");
							reply.selectLong("session/@id");
							sessionTimeout = reply.selectIntOr("session/@timeout",
									10 * 60 * 1000) * 1000; // millis
							credentials = creds;
						} catch (Throwable t) {
							throw new Exception(
									"Protocol error: The server is not sending the right type of reply XML: Error: "
											+ t.getMessage());
						}
					}

					// Restarting the ping clock here makes the first keep-alive check measure from
					// logon.
					lastPingTime = Time.currentTimeMillis();

					// Cache the session under the hash key for later reuse.
					if (hashKey != null) {
						// Only the cached path stores the new session id under the unhashed key.
						ServerClient.cacheSession(hashKey, sessionId);
					}
				} finally {
					WriterPool.release(w);
				}
			} else {
				// Reattach makes no server round trip to check the session id.
				reattach = true;
				synchronized (lock) {
					sessionId = sessionKey;
					credentials = creds;
				}
			}

			// Runs after both paths, with reattach telling which one ran; the base hook does
			// nothing.
			onLogonComplete(this, reattach);
			return sessionId;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Drops the reused builder, so the next sendRequest creates a new one.
	 */
	private void clearRequestBuilder() {
		if (requestBuilder != null) {
			final XmlSource w = requestBuilder;
			requestBuilder = null;
		}
	}

	@Override
	public void finalize() {
		clearRequestBuilder();
	}

	/**
	 * Send a request to the server, retrying once on a retriable failure,
	 * and return the checked reply.
	 *
	 * @param target - routing target, or null to execute locally
	 * @param name - service name
	 * @param args - service arguments
	 * @param src - input attachments
	 * @param env - overlaid network protocol (rejected if present)
	 * @param acbl - minimum number of outputs
	 * @param acbh - maximum number of outputs
	 * @param scb - callback given the request sequence
	 * @param ssl - service status listener
	 * @param retries - retries for the status monitor
	 * @param pref - preferred output protocols
	 */
	private ArchiveRequest sendRequest(ServerTarget target, String name,
			String args, List src, Environment env, int acbl, int acbh,
			Environment overlay, Callback2 scb, ServiceStatusListener2 ssl,
			int retries, List pref) throws ServerClient.ExServer {
		// Every call takes a new session generation and sequence number. The sequence goes to the
		// caller's callback through a TaskAborter, and to a status monitor when a listener was
		// given.
		try {
			int sgen = ServerClient.nextSessionGeneration();
			long seq = ServerClient.nextSequence();

			if (scb != null) {
				TaskAborter seqCallback = new TaskAborter(this, seq);
				scb.handle(seqCallback);
			}
			ServiceStatusMonitor ssm = ssl == null ? null : new ServiceStatusMonitor(this, sgen, seq, retries, ssl);

			int i = 0;
			int success = 0;
			// At most two attempts: i counts attempts, success counts completed sends, and cause
			// keeps the last ExRetry for the error message.
			int count = 2;
			ServerClient.ExRetry cause = null;

			try {
				// Build request xml
				if (requestBuilder == null) {
					requestBuilder = new XmlSource();
				}

				XmlSource w = requestBuilder;
				w.reset();
				if (XmlDoc.hasVersion()) {
					String version = "1.1";
					if (version == null) {
						version = XmlDoc.getVersion();
					}
					w.version = version;
					w.writeDeclaration(version, w.encoding);
				}
				w.startTag("request", (String[]) null);

				if (pref != null) {
					for (Iterator it = pref.iterator(); it.hasNext();) {
						w.writeElementText("output-protocol", null, (String) it.next());
					}
				}

				String tokenType = (tokenProvider == null ? null : tokenProvider.getAuthType());
				String tokenValue = (tokenProvider == null ? null : tokenProvider.getValue());
				String app = (tokenProvider == null ? null : tokenProvider.getDomain());

				// With no target, or a target of type 1, the request runs locally and carries
				// sgen. Otherwise a named target is sent as the target attribute, or type 2
				// becomes distributed-first and any other type distributed-all.
				if (target != null && target.type != 1) {
					if (target.text == null) {
						String emode = target.type == 2 ? "distributed-first" : "distributed-all";
						w.startTag("service", new String[] {
								"emode", emode,
								"name", name,
								"session", sessionId,
								"token-type", tokenType,
								"token", tokenValue,
								"app", app,
								"seq", String.valueOf(seq),
								"data-out-min", String.valueOf(acbl),
								"data-out-max", String.valueOf(acbh)});
					} else {
						w.startTag("service", new String[] {
							"target", target.text,
							"name", name,
							"session", sessionId,
							"token-type", tokenType,
							"token", tokenValue,
							"app", app,
							"seq", String.valueOf(seq),
							"data-out-min", String.valueOf(acbl),
							"data-out-max", String.valueOf(acbh)});
					}
				} else {
					w.startTag("service", new String[] {
							"name", name,
							"session", sessionId,
							"token-type", tokenType,
							"token", tokenValue,
							"app", app,
							"sgen", String.valueOf(sgen),
							"seq", String.valueOf(seq),
							"data-out-min", String.valueOf(acbl),
							"data-out-max", String.valueOf(acbh)});
				}

				w.writeTextNode(args, false);

				// Every input except an OutputEntry must still have a source. Each attachment is
				// described by its size, a csum from getTimestamp when present, and its file name
				// when present.
				if (src != null) {
					for (int j = 0; j < src.size(); j++) {
						ArchiveItem item = (ArchiveItem) src.get(j);
						if (!(item instanceof OutputEntry) && item.source == null) {
							throw new Exception(
									"Input closed before send/resend to server - try again.");
						}

						w.startTag("attachment", (String[]) null);
						w.writeLong("size", item.getSize());
						if (item.getTimestamp() != null) {
							w.writeTextElement("csum", item.getTimestamp());
						}
						if (item.fileName != null) {
							w.writeElementText("source", null, item.fileName);
						}
						w.endElement();
					}
				}
				// Closes the service element, then the request element.
				w.endElement();
				w.endElement();

				String text = w.toText();

				if (listeners != null) {
					for (Object listener : listeners) {
					}
				}

				// Now try to actually send the request to the server.
				ArchiveRequest request = null;
				try {
					while (count-- > 0) {
						i++;
						try {
							PartList parts = new PartList();
							// The compressed flag is read again on each attempt, so setting it
							// between attempts marks the resent XML part with type 2.
							int pt = (isCompressed() ? 2 : 1);
							// The XML part always comes first, then the attachments in list order;
							// an OutputEntry is sent through an AttachmentSource.
							parts.add(new Part(1, "text/xml", new ByteArrayInput(text, "UTF-8"), pt));

							if (src != null) {
								for (int j = 0; j < src.size(); j++) {
									ArchiveItem item = (ArchiveItem) src.get(j);
									if (item instanceof OutputEntry) {
										parts.add(new AttachmentPart(1, item.path, item.getSize(),
												new AttachmentSource((OutputEntry) item)));
									} else {
										parts.add(new Part(1, item.path, item.source, 1));
									}
								}
							}

							// A send failure other than ExRetry or an abort is held in t while the
							// reply is still read. If reading the reply also fails, t is thrown
							// instead of that error, and if reading succeeds t is still thrown
							// afterwards.
							Throwable t = null;
							try {
								if (ssm != null) {
									ssm.start();
								}

								Callback2 stored = null;
								if (scb != null) {
									// The callback is installed in ContextHolder only for the
									// duration of sendPacket, and the previous value is restored
									// even if sending fails.
									stored = ContextHolder.replace(scb);
								}
								try {
									sendPacket(parts, this.monitor);
									success++;
								} finally {
									if (scb != null) {
										ContextHolder.replace(stored);
									}
								}
							} catch (ServerClient.ExRetry e) {
								throw e;
							} catch (AbortedException e) {
								// An abort drops the connection and destroys the session before
								// propagating.
								disconnect(true);
								throw e;
							} catch (Throwable t2) {
								t = t2;
							}

							// If we get this far, read the server's reply.
							if (env != null) {
								rejectProtocol(env);
							}

							try {
								request = new ArchiveRequest();
								boolean retrying = true;
								// On a receive timeout the server is probed: if the probe reaches
								// it, the timeout surfaces as ExIO; if the probe fails, or one is
								// already running, the read is retried.
								while (retrying) {
									try {
										request.archive = receiveReply(generation);
										retrying = false;
									} catch (ServerClient.ExReceiveTimeout e) {
										if (tryReconnect()) {
											throw new ServerClient.ExIO(e);
										}
									}
								}
							} catch (ServerClient.ExRetry r2) {
								if (t == null) {
									throw r2;
								}
								throw t;
							} catch (Throwable t2) {
								if (t == null) {
									throw t2;
								}
								throw t;
							}

							if (t != null) {
								throw t;
							}
							// Setting count to 0 ends the attempt loop after a received reply.
							count = 0;
						} catch (ServerClient.ExRetry e) {
							// Rewind the inputs; the call cannot be retried if an
							// input's length has changed.
							if (src != null) {
								for (int j = 0; j < src.size(); j++) {
									ArchiveItem item = (ArchiveItem) src.get(j);
									item.rewind();
									if (item.source != null
											&& item.source.getLength() != item.length) {
										throw e;
									}
								}
							}
							cause = e;
						}
					}
				} finally {
					// Inputs are closed once all attempts are over, whether they succeeded or not.
					if (src != null) {
						for (int j = 0; j < src.size(); j++) {
							ArchiveItem item = (ArchiveItem) src.get(j);
							item.close();
						}
					}
				}

				// If we get here, we may have a good result or the retry
				// logic was ultimately unsuccessful
				return checkReply(name, request, i, success, cause);
			} finally {
				// The abort callback is reset and the status monitor stopped on every exit,
				// including exceptions.
				if (scb != null) {
					scb.reset();
				}
				if (ssm != null) {
					ssm.stop();
				}
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * The first part must be text/xml or gzip-compressed XML and is parsed as UTF-8; the part is
	 * closed whether or not parsing succeeds.
	 */
	private static XmlElement readResponse(DimeReader reply) {
		try {
			XmlDoc x = new XmlDoc();
			Part p = reply.nextPart();
			if (p == null) {
				throw new ServerClient.ExIO(
						"Request failed to return any data. The server may have a problem and/or the connection may have been closed unexpectedly.");
			}
			try {
				InputStream in;
				if (p.contentType.equalsIgnoreCase("text/xml")) {
					in = p.getStream();
				} else if (p.contentType.equalsIgnoreCase("application/x-gzip")) {
					in = new GZIPInputStream(p.getStream());
				} else {
					throw new Exception(
							"Protocol error: expected XML reply packet to be first packet of type text/xml or application/x-gzip. Found "
									+ p.contentType);
				}
				x.read(new InputStreamReader(in, "UTF-8"));
			} finally {
				p.close();
			}

			return x.getRoot();
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Without a reply, the message depends on the counts: 2 attempts with 2 sends blames the
	 * address or connection limits, 2 attempts with 1 send blames the server or a closed
	 * connection, and 0 sends reports a send failure.
	 */
	private ArchiveRequest checkReply(String name,
			ArchiveRequest connectionReply, int callCount, int successCount,
			Throwable cause) {
		try {
			if (connectionReply == null || connectionReply.archive == null) {
				if (successCount == callCount) {
					throw new ServerClient.ExIO(
							"Failed to receive reply for service '"
									+ name
									+ "' after "
									+ callCount
									+ " attempt(s) - successfully sent "
									+ successCount
									+ " time(s). The server and/or port may be incorrect, or the maximum number of network connections has been reached, or the server may have a problem - the connection may also have been closed unexpectedly.",
							cause);
				}

				if (successCount > 0) {
					throw new ServerClient.ExIO(
							"Failed to receive reply for service '"
									+ name
									+ "' after "
									+ callCount
									+ " attempt(s) - successfully sent "
									+ successCount
									+ " time(s). The server may have a problem and/or the connection may have been closed unexpectedly.",
							cause);
				}

				throw new ServerClient.ExIO(
						"Failed to send message for service '" + name + "' after "
								+ callCount + " attempt(s)", cause);
			}

			try {
				// Read XML response - must be first packet in DIME
				XmlElement response = readResponse(connectionReply.archive);

				if (listeners != null) {
					for (Object listener : listeners) {
						response.toString();
					}
				}

				// Check xml returned - throws the server's error if the service
				// returns an error
				if (!response.localName.equalsIgnoreCase("response")) {
					throw new Exception(
							"Protocol error: expected 'response' node in response, found "
									+ response.qualifiedName);
				}

				XmlElement reply = response.selectElement("reply", false);
				if (reply == null || !reply.localName.equalsIgnoreCase("reply")) {
					throw new Exception(
							"Protocol error: expected 'reply' node in message response, found "
									+ (reply == null ? null : reply.qualifiedName));
				}

				Attribute type = reply.getAttribute("type");
				String value = type.formatValue(null);
				if (value.equals("error")) {
					throw parseServerError(name, reply);
				}
				ArchiveRequest arc = connectionReply;
				arc.filter = reply.selectElement("result", false);
				arc.entries = reply.selectElements("attachment");
				if (arc.filter == null) {
					throw new Exception(
							"Protocol error: reply is missing result node");
				}
				return arc;
			} catch (Throwable t) {
				// Any failure after a reply arrived closes its archive before rethrowing.
				connectionReply.archive.close();
				throw t;
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Probes the server through a copied connection with an empty ping. Returns true only if the
	 * ping succeeds, and the copy is always disconnected.
	 */
	private boolean tryReconnect() {

		if (reconnecting) {
			return false;
		}

		try {
			reconnecting = true;

			ServerConnection t = copyConnection(true);
			try {
				t.ping(0);
			} catch (Throwable t2) {
				return false;
			} finally {
				t.disconnect(true);
			}

			return true;
		} finally {
			reconnecting = false;
		}
	}

	/**
	 * Builds the cause chain first, recursing through nested cause elements, so a reply with two
	 * levels of cause yields a three-exception chain.
	 */
	private static ServerClient.ExServer parseServerError(String name,
			XmlElement reply) throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid {
		ServerClient.ExServer cause = null;

		XmlElement c = reply.selectElement("cause", false);
		if (c != null) {
			cause = parseServerError(name, c);
		}

		XmlElement sx = reply.selectElement("state", false);

		ServerClient.ExServer e = new ServerClient.ExServer(name, reply
				.getAttributeValue("error"), reply
				.selectValues("sclass"), reply.getAttributeValue("message"),
				sx, reply.getAttributeValue("stack"), cause);
		return e;
	}

	private void receiveAttachments(DimeReader reply, XmlElement entry,
			XmlElement resp, OutputSink dh) {
		try {
			// Reads the next part for this output; if the stream length is unknown, the
			// descriptor's size bounds it, and a size of -1 leaves it unbounded.
			Part p = reply.nextPart();
			try {
				MetaInputStream ds = p.getStream();
				if (ds.totalLength() == -1L) {
					// Length unknown: bound the stream by the descriptor's size
					if (entry == null) {
						throw new Exception(
								"Protocol error: result missing any/enough attachment descriptor nodes.");
					}
					long size = entry.selectLong("size");
					if (size != -1L) {
						ds = new BoundedInputStream(p.getStream(), size);
						ds.setName(p.contentType);
					}
				}
				// progress becomes true only after monitor.progress returns, so finish is called
				// only when progress was reported.
				boolean progress = false;
				try {
					if (monitor != null) {
						monitor.progress(2, ds.totalLength());
					}

					progress = true;
					if (monitor != null) {
						ds = new ProgressInputStream(monitor, ds, false);
					}

					// A GeneratedOutput receives the result element with a stream named by its
					// content type; other sinks receive the stream and the content type.
					if (dh instanceof GeneratedOutput) {
						GeneratedOutput bcw = (GeneratedOutput) dh;
						if (ds.getName() == null) {
							ds.setName(p.contentType);
						}
						bcw.writeGenerated(resp, ds);
					} else {
						dh.writeTo(ds, p.contentType);
					}

					if (monitor != null) {
						monitor.finish();
					}
				} catch (AbortedException e) {
					if (progress && monitor != null) {
						monitor.finish();
					}
					// An abort destroys the session, as in sendRequest.
					disconnect(true);
					throw e;
				} catch (Throwable t) {
					ServerClient.closeStream(ds);
					if (progress && monitor != null) {
						monitor.finish();
					}
					throw t;
				}
			} catch (Throwable t) {
				// Any failure closes the whole reply, since later parts can no longer be read in
				// order.
				ServerClient.closeReply(reply);
				throw t;
			} finally {
				p.close();
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	// Rethrows any throwable without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		// The unchecked cast is erased, so the original Throwable propagates undeclared; the
		// RuntimeException return type lets callers write throw sneakyThrow(t).
		throw (T) t;
	}
}
