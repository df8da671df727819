/*
 * Stand-in for the remote data server, for tests and tries on this machine: the services it
 * offers, working on an in-memory store (users from the command line, sessions, namespaces,
 * assets and their content, settings, named tasks, the server identity and trusted certificates).
 */
package stubs.server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import stubs.server.DataServer.Part;

final class Services {
	static final String INVALID_SESSION = "arc.mf.server.Session$ExSessionInvalid";
	static final String AUTH_FAILURE = "arc.mf.authentication.Authentication$ExFailure";
	static final String ABORTED = "arc.utils.Task$ExAborted";
	static final String SERVICE_ERROR = "arc.mf.server.Services$ExServiceError";
	static final int TIMEOUT = 600;

	/**
	 * name|access|in-min in-max out-min out-max|can-abort|description|arguments
	 */
	private static final String[] DEFINITIONS = {
		"system.logon|ACCESS|0 0 0 0|false|Logs on and starts a session.|app,host,domain,user,password,token,sid",
		"system.logoff|ACCESS|0 0 0 0|false|Ends the session.|",
		"system.service.list|ACCESS|0 0 0 0|false|Lists the names of the services.|",
		"system.service.describe|ACCESS|0 0 0 0|false|Describes all or the named services.|service,reload",
		"system.session.task.describe|ACCESS|0 0 0 0|false|Describes a running request of this session.|id,if-possible",
		"system.session.task.abort|ACCESS|0 0 0 0|false|Aborts a running request of this session.|id,if-possible",
		"service.execute|ACCESS|0 2147483647 0 2147483647|true|Runs the service given as argument, with inputs given directly or by ticket.|service,input-ticket,cluster-ticket,background,reply",
		"server.ping|ACCESS|0 1 0 0|false|Answers; counts the bytes of an input.|",
		"server.io.write|MODIFY|1 1 0 0|false|Keeps an input for a later service.execute and returns its ticket.|type,ext,store,complete",
		"server.task.named.begin|MODIFY|0 0 0 0|false|Starts a named task.|name,nb,units-of-work,remove-after",
		"server.task.named.complete|MODIFY|0 0 0 0|false|Adds completed work to a named task.|id,nb,units-of-work",
		"server.task.named.end|MODIFY|0 0 0 0|false|Ends a named task.|id,nb,units-of-work",
		"server.certificate.identity.list|ACCESS|0 0 0 0|false|Lists the server's secure identities.|",
		"server.certificate.identity.get|ACCESS|0 0 0 0|false|Returns the certificate of a server identity.|id",
		"server.certificate.trust.import|ADMINISTER|1 1 0 0|false|Adds PEM certificates to the server's trusted certificates.|validate,replacement",
		"network.self.describe|ACCESS|0 0 0 0|false|Describes the network service the caller is connected to.|",
		"user.self.settings.get|ACCESS|0 0 0 0|false|Returns the caller's settings for an application.|app",
		"user.self.settings.set|MODIFY|0 0 0 0|false|Stores the caller's settings for an application.|app,settings",
		"authentication.domain.provider.list|ACCESS|0 0 0 0|false|Lists the authentication providers of a domain.|domain",
		"authentication.domain.password.check|ACCESS|0 0 0 0|false|Checks a new password against the rules.|domain,user,old-password,password",
		"authentication.user.password.expired.set|MODIFY|0 0 0 0|false|Sets a new password.|domain,user,old-password,password",
		"asset.namespace.exists|ACCESS|0 0 0 0|false|Tells whether a namespace exists.|namespace",
		"asset.namespace.list|ACCESS|0 0 0 0|false|Lists the child namespaces (and a page of the assets) of a namespace.|namespace,assets,idx,size",
		"asset.namespace.create|MODIFY|0 0 0 0|false|Creates a namespace.|namespace",
		"asset.exists|ACCESS|0 0 0 0|false|Tells whether an asset exists.|id",
		"asset.create|MODIFY|0 1 0 0|false|Creates an asset, with the input as content.|namespace,name,type,collection,pid,meta",
		"asset.get|ACCESS|0 0 0 1|false|Returns the metadata and, as output, the content of an asset.|id,transform",
		"asset.content.get|ACCESS|0 0 1 1|false|Returns the content of an asset as output.|id",
		"asset.destroy|MODIFY|0 0 0 0|false|Destroys assets.|id",
		"asset.query|ACCESS|0 0 0 0|true|Selects assets and gets, counts, sums or pipes them.|where,idx,size,action,xpath,service",
		"asset.meta.transform.provider.describe|ACCESS|0 0 0 0|false|Describes a metadata transform provider and its profiles.|provider",
	};

	private static final Map<String, String[]> SERVICES = new LinkedHashMap<>();
	static {
		for (String d : DEFINITIONS) {
			SERVICES.put(d.substring(0, d.indexOf('|')), d.split("\\|", -1));
		}
	}

	private final int port;
	private final Map<String, String> passwords = new HashMap<>();
	private final Map<String, Session> sessions = new ConcurrentHashMap<>();
	private final Map<String, Session> reuse = new HashMap<>();
	private final TreeSet<String> namespaces = new TreeSet<>();
	private final TreeMap<Long, Asset> assets = new TreeMap<>();
	private final Map<Long, Part> tickets = new HashMap<>();
	private final Map<Long, long[]> named = new HashMap<>();
	private final Map<String, String> settings = new HashMap<>();
	private final List<X509Certificate> trusted = new ArrayList<>();
	private X509Certificate identity;
	private final SecureRandom random = new SecureRandom();
	private long ids;

	Services(int port, String... users) {
		this.port = port;
		for (String u : users) {
			String[] p = u.split(":", 3);
			if (p.length < 3) {
				throw new IllegalArgumentException("expected domain:user:password, got " + u);
			}
			passwords.put(p[0] + ":" + p[1], p[2]);
		}
		namespaces.add("/");
	}

	static final class Session {
		final String id, domain, user;
		final long number;
		volatile long last = System.currentTimeMillis();
		final Map<String, Call> running = new ConcurrentHashMap<>();

		Session(String id, long number, String domain, String user) {
			this.id = id;
			this.number = number;
			this.domain = domain;
			this.user = user;
		}
	}

	static final class Asset {
		long id, parent;
		String namespace, name, type, ctype, ext, meta;
		boolean collection;
		byte[] content;

		String path() {
			return name == null ? null : (namespace.equals("/") ? "" : namespace) + "/" + name;
		}
	}

	/** One service call: its arguments, inputs, the outputs it may give and its progress. */
	static final class Call {
		final String name, seq;
		final Element args;
		final Session session;
		final List<Part> in, out;
		final int outMax;
		volatile boolean aborted;
		volatile long count, total;

		Call(String name, Element args, Session session, String seq, List<Part> in, List<Part> out, int outMax) {
			this.name = name;
			this.args = args;
			this.session = session;
			this.seq = seq;
			this.in = in;
			this.out = out;
			this.outMax = outMax;
		}

		void check() throws Fail {
			if (aborted) {
				throw new Fail(ABORTED, "The request for '" + name + "' was aborted");
			}
		}
	}

	static final class Fail extends Exception {
		final String error;

		Fail(String error, String message) {
			super(message);
			this.error = error;
		}
	}

	static Fail fail(String message) {
		return new Fail(SERVICE_ERROR, message);
	}

	/**
	 * Runs the request's service element and returns the response XML (result or error).
	 */
	String request(Element service, List<Part> in, List<Part> out, String transport) {
		String name = service.getAttribute("name");
		try {
			Session s = sessions.get(service.getAttribute("session"));
			if (s != null && System.currentTimeMillis() - s.last > TIMEOUT * 1000L) {
				sessions.remove(s.id);
				s = null;
			}
			if (service.hasAttribute("token")) {
				throw new Fail(AUTH_FAILURE, "authentication failure: the token is not known");
			}
			if (s == null && !name.equals("system.logon") && !name.startsWith("authentication.")) {
				throw new Fail(INVALID_SESSION, "The session is not valid (it has ended, timed out or was never started)");
			}
			if (s != null) {
				s.last = System.currentTimeMillis();
			}
			Element args = child(service, "args");
			if (args == null) {
				args = service.getOwnerDocument().createElement("args");
			}
			String max = service.getAttribute("data-out-max");
			Call c = new Call(name, args, s, service.getAttribute("seq"), in, out, max.isEmpty() ? 0 : Integer.parseInt(max));
			if (name.equals("network.self.describe")) {
				return result(t("service", null, "type", transport, "port", port, "ssl", false, "trusted", false), out);
			}
			if (s != null) {
				s.running.put(c.seq, c);
			}
			try {
				if (name.startsWith("system.session.task.")) {
					return result(run(c), out);
				}
				synchronized (this) {
					return result(run(c), out);
				}
			} finally {
				if (s != null) {
					s.running.remove(c.seq);
				}
			}
		} catch (Throwable e) {
			out.clear();
			String stack = "\tat service " + name;
			if (!(e instanceof Fail)) {
				StringWriter w = new StringWriter();
				e.printStackTrace(new PrintWriter(w));
				stack = w.toString();
			}
			return "<response>" + x("reply", t("error", e instanceof Fail ? ((Fail) e).error : SERVICE_ERROR)
					+ t("sclass", "java.lang.Exception") + t("sclass", "java.lang.Throwable")
					+ t("message", e instanceof Fail ? e.getMessage() : "call to service '" + name + "' failed: " + e)
					+ t("stack", stack), "type", "error") + "</response>";
		}
	}

	/** The result, then one attachment descriptor per output part. */
	private static String result(String body, List<Part> out) {
		StringBuilder b = new StringBuilder("<response><reply type=\"result\"><result>").append(body).append("</result>");
		for (int i = 0; i < out.size(); i++) {
			b.append(x("attachment", t("type", out.get(i).type) + t("size", out.get(i).data.length), "id", i + 1));
		}
		return b.append("</reply></response>").toString();
	}

	private String run(Call c) throws Exception {
		Element a = c.args;
		switch (c.name) {
		case "system.logon":
			return logon(a);
		case "system.logoff":
			sessions.remove(c.session.id);
			return "";
		case "system.service.list": {
			StringBuilder b = new StringBuilder();
			for (String n : SERVICES.keySet()) {
				b.append(t("service", n));
			}
			return b.toString();
		}
		case "system.service.describe":
			return describe(a);
		case "system.session.task.describe": {
			Call r = c.session.running.get(String.valueOf(text(a, "id")));
			if (r == null) {
				if (bool(a, "if-possible")) {
					return "";
				}
				throw fail("There is no running request " + text(a, "id") + " in this session");
			}
			return x("task", t("service", r.name) + t("state", r.aborted ? "abort-pending" : "executing")
					+ t("description", "Executing " + r.name) + t("count", r.count) + t("total", r.total), "id", r.seq);
		}
		case "system.session.task.abort": {
			Call r = c.session.running.get(String.valueOf(text(a, "id")));
			if (r != null) {
				r.aborted = true;
			} else if (!bool(a, "if-possible")) {
				throw fail("There is no running request " + text(a, "id") + " in this session");
			}
			return "";
		}
		case "service.execute":
			return execute(c);
		case "server.ping": {
			long n = 0;
			for (Part p : c.in) {
				n += p.data.length;
			}
			return t("size", null, "bytes", n);
		}
		case "server.io.write": {
			long id = ++ids;
			Part p = c.in.get(0);
			tickets.put(id, new Part(text(a, "type") == null ? p.type : text(a, "type"), p.data));
			return t("ticket", id);
		}
		case "server.task.named.begin": {
			long id = ++ids;
			named.put(id, new long[] { 0, lng(a, "nb", -1), 0 });
			return t("task", id);
		}
		case "server.task.named.complete":
		case "server.task.named.end": {
			long[] task = named.get(lng(a, "id", -1));
			if (task == null || task[2] != 0) {
				throw fail("The named task " + text(a, "id") + " does not exist or has ended");
			}
			task[0] += lng(a, "nb", 0);
			task[2] = c.name.endsWith("end") ? 1 : 0;
			return "";
		}
		case "server.certificate.identity.list":
			return x("identity", t("subject", identity().getSubjectX500Principal().getName()), "id", "server");
		case "server.certificate.identity.get":
			if (!"server".equals(text(a, "id"))) {
				throw fail("The identity '" + text(a, "id") + "' does not exist");
			}
			return t("certificate", pem(identity()));
		case "server.certificate.trust.import":
			return trust(c);
		case "user.self.settings.get": {
			String v = settings.get(c.session.domain + ":" + c.session.user + ":" + text(a, "app"));
			return v == null ? "" : x("settings", v, "app", text(a, "app"));
		}
		case "user.self.settings.set":
			settings.put(c.session.domain + ":" + c.session.user + ":" + text(a, "app"), inner(child(a, "settings")));
			return "";
		case "authentication.domain.provider.list": {
			String d = text(a, "domain");
			for (String u : passwords.keySet()) {
				if (u.startsWith(d + ":")) {
					return x("provider", t("label", d) + t("description", "Users of domain " + d), "id", d);
				}
			}
			throw fail("The authentication domain '" + d + "' does not exist");
		}
		case "authentication.domain.password.check":
			return check(a, false);
		case "authentication.user.password.expired.set":
			check(a, true);
			passwords.put(text(a, "domain") + ":" + text(a, "user"), text(a, "password"));
			return "";
		case "asset.namespace.exists": {
			String ns = norm(text(a, "namespace"));
			return t("exists", namespaces.contains(ns), "namespace", ns);
		}
		case "asset.namespace.create": {
			String ns = norm(text(a, "namespace"));
			if (namespaces.contains(ns)) {
				throw fail("The namespace '" + ns + "' already exists");
			}
			mkns(ns, "true".equals(child(a, "namespace").getAttribute("all")));
			return "";
		}
		case "asset.namespace.list":
			return list(a);
		case "asset.exists": {
			String id = text(a, "id");
			return t("exists", find(id) != null, "id", id);
		}
		case "asset.create":
			return create(c);
		case "asset.get":
			return get(c);
		case "asset.content.get": {
			Asset x = asset(text(a, "id"));
			if (x.content == null || c.outMax < 1) {
				throw fail(x.content == null ? "The asset " + x.id + " has no content" : "asset.content.get needs an output");
			}
			c.out.add(new Part(x.ctype, x.content));
			return "";
		}
		case "asset.destroy":
			for (Element e : children(a, "id")) {
				assets.remove(asset(e.getTextContent()).id);
			}
			return "";
		case "asset.query":
			return query(c);
		case "asset.meta.transform.provider.describe": {
			if (!"XSLT".equalsIgnoreCase(text(a, "provider"))) {
				throw fail("The transform provider '" + text(a, "provider") + "' does not exist");
			}
			StringBuilder b = new StringBuilder();
			for (Asset x : assets.values()) {
				if (xslt(x)) {
					b.append(t("profile", null, "name", x.name));
				}
			}
			return x("provider", b.toString(), "name", "XSLT");
		}
		default:
			throw fail("The service '" + c.name + "' does not exist");
		}
	}

	private String logon(Element a) throws Fail {
		String d = text(a, "domain"), u = text(a, "user"), p = text(a, "password");
		// A user may be qualified by its provider ("provider:user"); the domain's one provider is the domain.
		if (u != null && d != null && u.startsWith(d + ":")) {
			u = u.substring(d.length() + 1);
		}
		if (text(a, "token") != null || p == null || !p.equals(passwords.get(d + ":" + u))) {
			throw new Fail(AUTH_FAILURE, "authentication failure");
		}
		String key = text(a, "sid");
		Session s = key == null ? null : reuse.get(key);
		if (s == null || sessions.get(s.id) != s || !s.user.equals(u) || !s.domain.equals(d)) {
			byte[] b = new byte[16];
			random.nextBytes(b);
			s = new Session(String.format("%032x", new java.math.BigInteger(1, b)), ++ids, d, u);
			sessions.put(s.id, s);
			if (key != null) {
				reuse.put(key, s);
			}
		}
		return t("session", s.id, "id", s.number, "timeout", TIMEOUT);
	}

	private static String describe(Element a) {
		List<String> names = new ArrayList<>();
		for (Element e : children(a, "service")) {
			names.add(e.getTextContent().trim());
		}
		StringBuilder b = new StringBuilder();
		for (String[] d : SERVICES.values()) {
			if (!names.isEmpty() && !names.contains(d[0])) {
				continue;
			}
			String[] n = d[2].split(" ");
			StringBuilder def = new StringBuilder();
			for (String arg : d[5].split(",")) {
				if (!arg.isEmpty()) {
					def.append(t("element", null, "name", arg, "type", "string", "min-occurs", 0));
				}
			}
			b.append(x("service", t("description", d[4]) + t("access", d[1]) + t("execute", "local") + t("can-abort", d[3])
					+ x("data", t("in-min", n[0]) + t("in-max", n[1]) + t("out-min", n[2]) + t("out-max", n[3]))
					+ x("definition", def.toString()), "name", d[0]));
		}
		return b.toString();
	}

	/** service.execute: the inputs come from input tickets, a ticket 0 taking the next direct input. */
	private String execute(Call c) throws Exception {
		Element s = child(c.args, "service");
		String name = s.getAttribute("name");
		if (!SERVICES.containsKey(name)) {
			if ("ignore".equals(s.getAttribute("if-not-exists"))) {
				return "";
			}
			throw fail("The service '" + name + "' does not exist");
		}
		List<Part> in = new ArrayList<>();
		int direct = 0;
		for (Element e : children(c.args, "input-ticket")) {
			long id = Long.parseLong(e.getTextContent().trim());
			Part p = id == 0 ? c.in.get(direct++) : tickets.remove(id);
			if (p == null) {
				throw fail("The input ticket " + id + " does not exist");
			}
			in.add(p);
		}
		in.addAll(c.in.subList(direct, c.in.size()));
		int max = s.hasAttribute("outputs") ? Math.min(c.outMax, Integer.parseInt(s.getAttribute("outputs"))) : c.outMax;
		Call inner = new Call(name, s, c.session, c.seq, in, c.out, max);
		c.session.running.put(c.seq, inner);
		return x("reply", x("response", run(inner)), "service", name);
	}

	private String trust(Call c) throws Exception {
		StringBuilder b = new StringBuilder();
		for (Certificate cert : CertificateFactory.getInstance("X.509")
				.generateCertificates(new ByteArrayInputStream(c.in.get(0).data))) {
			X509Certificate x = (X509Certificate) cert;
			if (!"false".equals(text(c.args, "validate"))) {
				x.checkValidity();
			}
			for (X509Certificate old : new ArrayList<>(trusted)) {
				if (old.getSubjectX500Principal().equals(x.getSubjectX500Principal())) {
					if (!bool(c.args, "replacement")) {
						throw fail("A certificate for '" + x.getSubjectX500Principal().getName() + "' is already trusted");
					}
					trusted.remove(old);
				}
			}
			trusted.add(x);
			b.append(x("certificate", t("subject", x.getSubjectX500Principal().getName())
					+ t("issuer", x.getIssuerX500Principal().getName()) + t("not-after", x.getNotAfter().toInstant()),
					"id", trusted.size()));
		}
		return b.toString();
	}

	/** The server's identity: a self-signed certificate made with the JDK's keytool on first use. */
	private X509Certificate identity() throws Exception {
		if (identity == null) {
			Path ks = Files.createTempDirectory("data-server").resolve("identity.p12");
			Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
					"-keystore", ks.toString(), "-storetype", "PKCS12", "-storepass", "stand-in", "-alias", "server",
					"-dname", "CN=127.0.0.1", "-keyalg", "EC", "-validity", "3650").redirectErrorStream(true).start();
			String log = new String(p.getInputStream().readAllBytes());
			if (p.waitFor() != 0) {
				throw fail("keytool failed: " + log);
			}
			KeyStore k = KeyStore.getInstance("PKCS12");
			try (InputStream in = Files.newInputStream(ks)) {
				k.load(in, "stand-in".toCharArray());
			}
			Files.delete(ks);
			Files.delete(ks.getParent());
			identity = (X509Certificate) k.getCertificate("server");
		}
		return identity;
	}

	private static String pem(X509Certificate c) throws Exception {
		return "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder(64, new byte[] { '\n' }).encodeToString(c.getEncoded())
				+ "\n-----END CERTIFICATE-----\n";
	}

	/** Password rules: the old password must be right, the new one 8+ characters and different. */
	private String check(Element a, boolean set) throws Fail {
		String old = text(a, "old-password"), p = text(a, "password") == null ? "" : text(a, "password");
		if (old == null || !old.equals(passwords.get(text(a, "domain") + ":" + text(a, "user")))) {
			throw new Fail(AUTH_FAILURE, "authentication failure");
		}
		List<String> reasons = new ArrayList<>();
		if (p.length() < 8) {
			reasons.add("The password must have at least 8 characters");
		}
		if (p.equals(old)) {
			reasons.add("The password must differ from the old one");
		}
		if (set && !reasons.isEmpty()) {
			throw fail("The new password is not valid: " + String.join("; ", reasons));
		}
		int score = (p.length() >= 8 ? 1 : 0) + (p.length() >= 12 ? 1 : 0) + (p.matches(".*[a-z].*") && p.matches(".*[A-Z].*") ? 1 : 0)
				+ (p.matches(".*[^A-Za-z].*") ? 1 : 0);
		StringBuilder b = new StringBuilder(t("valid", reasons.isEmpty()));
		for (String r : reasons) {
			b.append(t("reason", r));
		}
		return b + t("strength", new String[] { "very weak", "weak", "fair", "good", "strong" }[score], "score", score);
	}

	static String norm(String ns) {
		String n = ("/" + (ns == null ? "" : ns.trim())).replaceAll("/+", "/");
		return n.length() > 1 && n.endsWith("/") ? n.substring(0, n.length() - 1) : n;
	}

	private static String parent(String ns) {
		int i = ns.lastIndexOf('/');
		return i <= 0 ? "/" : ns.substring(0, i);
	}

	private void mkns(String ns, boolean all) throws Fail {
		if (!namespaces.contains(parent(ns))) {
			if (!all) {
				throw fail("The parent namespace '" + parent(ns) + "' does not exist");
			}
			mkns(parent(ns), true);
		}
		namespaces.add(ns);
	}

	private String list(Element a) throws Fail {
		String ns = norm(text(a, "namespace"));
		if (!namespaces.contains(ns)) {
			throw fail("The namespace '" + ns + "' does not exist");
		}
		StringBuilder b = new StringBuilder();
		for (String n : namespaces.tailSet(ns, false)) {
			if (!n.startsWith(ns.equals("/") ? "/" : ns + "/")) {
				break;
			}
			if (parent(n).equals(ns)) {
				String next = namespaces.higher(n);
				b.append(t("namespace", n.substring(n.lastIndexOf('/') + 1), "leaf", next == null || !next.startsWith(n + "/")));
			}
		}
		String all = text(a, "assets");
		if ("yes".equals(all) || "true".equals(all)) {
			long idx = lng(a, "idx", 1), size = lng(a, "size", -1), i = 0;
			for (Asset x : assets.values()) {
				if (x.namespace.equals(ns) && ++i >= idx && (size < 0 || i < idx + size)) {
					b.append(t("asset", x.name, "id", x.id));
				}
			}
		}
		return x("namespace", b.toString(), "path", ns);
	}

	/** An asset by id, or by "path=/namespace/name"; null if none. */
	private Asset find(String id) {
		id = id == null ? "" : id.trim();
		if (id.startsWith("path=")) {
			String path = norm(id.substring(5));
			for (Asset x : assets.values()) {
				if (path.equals(x.path())) {
					return x;
				}
			}
			return null;
		}
		try {
			return assets.get(Long.parseLong(id));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private Asset asset(String id) throws Fail {
		Asset x = find(id);
		if (x == null) {
			throw fail("The asset '" + id + "' does not exist");
		}
		return x;
	}

	private String create(Call c) throws Fail {
		Element a = c.args, nse = child(a, "namespace");
		String ns = norm(nse == null ? "/" : nse.getTextContent());
		if (!namespaces.contains(ns)) {
			if (nse == null || !"true".equals(nse.getAttribute("create"))) {
				throw fail("The namespace '" + ns + "' does not exist");
			}
			mkns(ns, true);
		}
		Asset x = new Asset();
		x.namespace = ns;
		x.name = text(a, "name");
		if (x.name != null && find("path=" + x.path()) != null) {
			throw fail("An asset with path '" + x.path() + "' already exists");
		}
		if (text(a, "pid") != null) {
			x.parent = asset(text(a, "pid")).id;
		}
		x.collection = bool(a, "collection");
		x.meta = child(a, "meta") == null ? null : inner(child(a, "meta"));
		x.type = text(a, "type");
		if (!c.in.isEmpty()) {
			Part p = c.in.get(0);
			x.content = p.data;
			x.ctype = x.type != null ? x.type : p.type;
			if (x.type == null && !p.type.equals("content/unknown")) {
				x.type = p.type;
			}
			String source = x.name == null ? "" : x.name;
			x.ext = text(a, "ext") != null ? text(a, "ext") : source.contains(".") ? source.substring(source.lastIndexOf('.') + 1) : null;
		}
		x.id = ++ids;
		assets.put(x.id, x);
		return t("id", x.id, "version", 1);
	}

	private static boolean xslt(Asset x) {
		return "application/arc-fcp-xslt".equals(x.type) && x.name != null && x.content != null;
	}

	private String get(Call c) throws Exception {
		Element id = child(c.args, "id");
		Asset x = asset(id == null ? null : id.getTextContent());
		String v = id.getAttribute("version");
		if (!v.isEmpty() && !v.equals("0") && !v.equals("1")) {
			throw fail("The asset " + x.id + " has no version " + v);
		}
		String meta = meta(x);
		String profile = child(c.args, "transform") == null ? null : text(child(c.args, "transform"), "profile");
		if (profile != null) {
			Asset t = null;
			for (Asset y : assets.values()) {
				t = xslt(y) && y.name.equals(profile) ? y : t;
			}
			if (t == null) {
				throw fail("The transform profile '" + profile + "' does not exist");
			}
			ByteArrayOutputStream o = new ByteArrayOutputStream();
			TransformerFactory.newDefaultInstance().newTransformer(new StreamSource(new ByteArrayInputStream(t.content)))
					.transform(new StreamSource(new java.io.StringReader(meta)), new StreamResult(o));
			if (c.outMax > 0) {
				c.out.add(new Part("text/xml", o.toByteArray()));
			}
		} else if (x.content != null && c.outMax > 0) {
			c.out.add(new Part(x.ctype, x.content));
		}
		return meta;
	}

	private String meta(Asset x) {
		String content = "";
		if (x.content != null) {
			CRC32 crc = new CRC32();
			crc.update(x.content);
			content = x("content", t("type", x.ctype, "ext", x.ext) + t("size", x.content.length) + t("csum", crc.getValue()));
		}
		Asset p = assets.get(x.parent);
		return x("asset", t("path", x.path()) + t("name", x.name) + t("namespace", x.namespace) + (x.type == null ? "" : t("type", x.type))
				+ (x.collection ? t("collection", true) : "") + (p == null ? "" : t("parent", p.path(), "id", p.id))
				+ (x.meta == null ? "" : x("meta", x.meta)) + content, "id", x.id, "version", 1);
	}

	private String query(Call c) throws Exception {
		Element a = c.args;
		List<Asset> match = new ArrayList<>();
		Predicate<Asset> where = where(text(a, "where"));
		for (Asset x : assets.values()) {
			if (where.test(x)) {
				match.add(x);
			}
		}
		c.total = match.size();
		String action = text(a, "action") == null ? "get-id" : text(a, "action");
		switch (action) {
		case "count":
			return t("value", match.size());
		case "sum": {
			if (text(a, "xpath") != null && !text(a, "xpath").equals("content/size")) {
				throw fail("asset.query can sum only content/size, not " + text(a, "xpath"));
			}
			long sum = 0;
			for (Asset x : match) {
				sum += x.content == null ? 0 : x.content.length;
			}
			return t("value", sum);
		}
		case "pipe": {
			Element s = child(a, "service");
			for (Asset x : match) {
				c.check();
				Element args = (Element) s.cloneNode(true);
				args.appendChild(s.getOwnerDocument().createElement("id")).setTextContent(String.valueOf(x.id));
				run(new Call(s.getAttribute("name"), args, c.session, c.seq, new ArrayList<>(), new ArrayList<>(), 0));
				c.count++;
			}
			return "";
		}
		case "get-id":
		case "get-name":
		case "get-path":
		case "get-meta":
		case "get-extended-meta": {
			int idx = (int) lng(a, "idx", 1), size = (int) lng(a, "size", 100);
			StringBuilder b = new StringBuilder();
			int end = Math.min(match.size(), idx - 1 + size);
			for (int i = idx - 1; i < end; i++) {
				Asset x = match.get(i);
				c.check();
				b.append(action.equals("get-id") ? t("id", x.id, "version", 1)
						: action.equals("get-name") ? t("name", x.name, "id", x.id)
						: action.equals("get-path") ? t("path", x.path(), "id", x.id) : meta(x));
				c.count++;
			}
			int count = Math.max(0, end - idx + 1);
			return b + x("cursor", t("count", count) + (idx > 1 ? t("prev", Math.max(1, idx - size)) : "")
					+ (end < match.size() ? t("next", idx + count) : "") + t("remaining", match.size() - end)
					+ t("total", match.size()));
		}
		default:
			throw fail("asset.query has no action '" + action + "'");
		}
	}

	private static final Pattern TERM = Pattern.compile("(namespace|name|type)\\s*(>=|=)\\s*(.+)"),
			QUOTED = Pattern.compile("(ignore-case\\(\\s*)?'((?:[^'\\\\]|\\\\.)*)'\\s*\\)?|([^\\s']+)");

	/**
	 * The where forms: namespace='ns' (>= for the namespace and those below it), name='n' (or
	 * name=ignore-case('n')), type=t, asset is collection, asset is root collection, asset in
	 * collection 'path', asset has content, joined by "and".
	 */
	private Predicate<Asset> where(String where) throws Fail {
		Predicate<Asset> p = x -> true;
		if (where == null) {
			return p;
		}
		List<String> terms = new ArrayList<>();
		int start = 0;
		boolean quoted = false;
		for (int i = 0; i < where.length(); i++) {
			char ch = where.charAt(i);
			if (ch == '\\') {
				i++;
			} else if (ch == '\'') {
				quoted = !quoted;
			} else if (!quoted && where.regionMatches(true, i, " and ", 0, 5)) {
				terms.add(where.substring(start, i));
				start = i + 5;
			}
		}
		terms.add(where.substring(start));
		for (String term : terms) {
			term = term.trim();
			Matcher m = TERM.matcher(term), v = QUOTED.matcher(m.matches() ? m.group(3).trim() : term.replaceFirst("^.*collection\\s*", ""));
			String value = v.matches() ? (v.group(3) != null ? v.group(3) : v.group(2).replaceAll("\\\\(.)", "$1")) : null;
			if (term.isEmpty()) {
				continue;
			} else if (m.matches() && value != null) {
				boolean below = m.group(2).equals(">="), nocase = v.group(1) != null;
				if (m.group(1).equals("namespace")) {
					String ns = norm(value);
					p = p.and(x -> x.namespace.equals(ns) || below && (ns.equals("/") || x.namespace.startsWith(ns + "/")));
				} else if (m.group(1).equals("name")) {
					p = p.and(x -> nocase ? value.equalsIgnoreCase(x.name) : value.equals(x.name));
				} else {
					p = p.and(x -> value.equalsIgnoreCase(x.type));
				}
			} else if (term.equals("asset is collection")) {
				p = p.and(x -> x.collection);
			} else if (term.equals("asset is root collection")) {
				p = p.and(x -> x.collection && assets.get(x.parent) == null);
			} else if (term.equals("asset has content")) {
				p = p.and(x -> x.content != null);
			} else if (term.startsWith("asset in collection ") && value != null) {
				long id = asset(value.matches("\\d+") ? value : "path=" + value).id;
				p = p.and(x -> x.parent == id);
			} else {
				throw fail("Cannot parse the query term: " + term);
			}
		}
		return p;
	}

	// XML helpers

	static Element child(Element e, String name) {
		List<Element> c = children(e, name);
		return c.isEmpty() ? null : c.get(0);
	}

	static List<Element> children(Element e, String name) {
		List<Element> r = new ArrayList<>();
		for (Node n = e == null ? null : e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (name == null || name.equals(n.getNodeName()))) {
				r.add((Element) n);
			}
		}
		return r;
	}

	static String text(Element e, String name) {
		Element c = child(e, name);
		return c == null ? null : c.getTextContent().trim();
	}

	private static boolean bool(Element e, String name) {
		return "true".equals(text(e, name));
	}

	private static long lng(Element e, String name, long dv) {
		String v = text(e, name);
		return v == null || v.isEmpty() ? dv : Long.parseLong(v);
	}

	/** The children of an element, written back as XML text. */
	private static String inner(Element e) {
		StringBuilder b = new StringBuilder();
		for (Node n = e == null ? null : e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				StringBuilder at = new StringBuilder();
				for (int i = 0; i < n.getAttributes().getLength(); i++) {
					Node attr = n.getAttributes().item(i);
					at.append(' ').append(attr.getNodeName()).append("=\"").append(esc(attr.getNodeValue())).append('"');
				}
				b.append('<').append(n.getNodeName()).append(at).append('>').append(inner((Element) n)).append("</").append(n.getNodeName()).append('>');
			} else if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
				b.append(esc(n.getNodeValue()));
			}
		}
		return b.toString();
	}

	static String esc(Object s) {
		return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** An element with escaped text (none if null) and attribute pairs (null values left out). */
	static String t(String name, Object text, Object... attrs) {
		return x(name, text == null ? null : esc(text), attrs);
	}

	/** An element with raw XML content. */
	static String x(String name, String raw, Object... attrs) {
		StringBuilder b = new StringBuilder("<").append(name);
		for (int i = 0; i + 1 < attrs.length; i += 2) {
			if (attrs[i + 1] != null) {
				b.append(' ').append(attrs[i]).append("=\"").append(esc(attrs[i + 1])).append('"');
			}
		}
		return (raw == null || raw.isEmpty() ? b.append("/>") : b.append('>').append(raw).append("</").append(name).append('>')).toString();
	}
}
