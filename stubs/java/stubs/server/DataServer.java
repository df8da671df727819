/*
 * Stand-in for the remote data server, for tests and tries on this machine. It is not the product's
 * server: it speaks the client's wire protocol (TCPIP part stream and HTTP POST on one port of
 * 127.0.0.1) and keeps sessions, namespaces and assets in memory (see Services).
 */
package stubs.server;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.InflaterInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Listens on 127.0.0.1. A connection whose first byte is 1 (the part stream's version) speaks the
 * TCPIP transport; anything else is read as HTTP (POST /__mflux_svc__/ with the part stream as
 * body, keep-alive). Start with -port N -user domain:user:password (repeatable), or from a test
 * with start(0, users...).
 */
public final class DataServer {
	public final int port;
	final Services services;
	private final ServerSocket socket;
	private final Set<Socket> open = ConcurrentHashMap.newKeySet();
	private final Thread acceptor;

	private DataServer(int port, String... users) throws IOException {
		this.socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		this.port = socket.getLocalPort();
		this.services = new Services(this.port, users);
		this.acceptor = new Thread(this::accept, "data-server-" + this.port);
		this.acceptor.setDaemon(true);
		this.acceptor.start();
	}

	/**
	 * Starts a server in this JVM; port 0 picks a free port (read it from the port field).
	 */
	public static DataServer start(int port, String... users) throws IOException {
		return new DataServer(port, users);
	}

	/** Closes the listening socket and every open connection. */
	public void stop() {
		try {
			socket.close();
			acceptor.join(5000);
		} catch (IOException | InterruptedException e) {
		}
		for (Socket s : open) {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	public static void main(String[] args) throws Exception {
		int port = 0;
		List<String> users = new ArrayList<>();
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("-port") && i + 1 < args.length) {
				port = Integer.parseInt(args[++i]);
			} else if (args[i].equals("-user") && i + 1 < args.length) {
				users.add(args[++i]);
			} else {
				System.err.println("usage: DataServer [-port N] [-user domain:user:password]...");
				System.exit(1);
			}
		}
		DataServer s = start(port, users.toArray(new String[0]));
		System.out.println("Data server stand-in listening on 127.0.0.1:" + s.port + " (TCPIP and HTTP)");
		s.acceptor.join();
	}

	private void accept() {
		while (!socket.isClosed()) {
			try {
				Socket s = socket.accept();
				s.setTcpNoDelay(true);
				open.add(s);
				Thread t = new Thread(() -> serve(s), "data-server-connection");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Socket s) {
		try {
			InputStream in = new BufferedInputStream(s.getInputStream());
			OutputStream out = new BufferedOutputStream(s.getOutputStream());
			while (true) {
				in.mark(1);
				int b = in.read();
				if (b < 0) {
					return;
				}
				in.reset();
				ByteArrayOutputStream reply = new ByteArrayOutputStream();
				if (b == 1) {
					handle(in, reply, "tcpip");
					reply.writeTo(out);
				} else if (!http(in, out, reply)) {
					out.flush();
					return;
				}
				out.flush();
			}
		} catch (IOException e) {
			// the client went away
		} finally {
			open.remove(s);
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Reads one HTTP request and answers it; returns false when the connection is to be closed.
	 */
	private boolean http(InputStream in, OutputStream out, ByteArrayOutputStream reply) throws IOException {
		String[] request = line(in).split(" ");
		Map<String, String> headers = new HashMap<>();
		for (String h = line(in); !h.isEmpty(); h = line(in)) {
			int c = h.indexOf(':');
			if (c > 0) {
				headers.put(h.substring(0, c).trim().toLowerCase(), h.substring(c + 1).trim());
			}
		}
		byte[] body;
		if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			for (int n; (n = Integer.parseInt(line(in).split(";")[0].trim(), 16)) > 0; line(in)) {
				b.write(readFully(in, n));
			}
			while (!line(in).isEmpty()) {
			}
			body = b.toByteArray();
		} else {
			String length = headers.get("content-length");
			body = readFully(in, length == null ? 0 : Integer.parseInt(length));
		}
		String status = "200 OK";
		if (request.length < 3 || !request[0].equals("POST") || !request[1].endsWith("/__mflux_svc__/")) {
			status = "404 Not Found";
			reply.write(("No service at " + (request.length > 1 ? request[1] : "")).getBytes(StandardCharsets.UTF_8));
		} else {
			handle(new ByteArrayInputStream(body), reply, "http");
		}
		boolean keep = !"close".equalsIgnoreCase(headers.get("connection"));
		out.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + (status.startsWith("200") ? "application/mflux" : "text/plain")
				+ "\r\nContent-Length: " + reply.size() + "\r\nConnection: " + (keep ? "keep-alive" : "close") + "\r\n\r\n")
				.getBytes(StandardCharsets.ISO_8859_1));
		reply.writeTo(out);
		return keep;
	}

	private static String line(InputStream in) throws IOException {
		StringBuilder b = new StringBuilder();
		for (int c; (c = in.read()) != '\n'; ) {
			if (c < 0) {
				throw new EOFException();
			}
			if (c != '\r') {
				b.append((char) c);
			}
		}
		return b.toString();
	}

	private static byte[] readFully(InputStream in, int n) throws IOException {
		byte[] b = new byte[n];
		new DataInputStream(in).readFully(b);
		return b;
	}

	/** One part of the stream: its content type and bytes (inflated when the flag asks). */
	static final class Part {
		final String type;
		final byte[] data;

		Part(String type, byte[] data) {
			this.type = type;
			this.data = data;
		}
	}

	/**
	 * Part header: version 1, flags (bit 0 = zlib), int64 length (-1 = 4-byte chunks ended by -1),
	 * int32 parts that follow, int16 content type length, then the type (UTF-8) and the content.
	 */
	private static Part readPart(InputStream in) throws IOException {
		DataInputStream d = new DataInputStream(in);
		int version = d.readUnsignedByte();
		if (version != 1) {
			throw new IOException("Unsupported part stream version " + version);
		}
		int flags = d.readUnsignedByte();
		long length = d.readLong();
		d.readInt();
		byte[] type = readFully(d, d.readUnsignedShort());
		byte[] data;
		if (length == -1) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			for (int n; (n = d.readInt()) != -1; ) {
				b.write(readFully(d, n));
			}
			data = b.toByteArray();
		} else {
			data = readFully(d, (int) length);
		}
		if ((flags & 1) != 0) {
			data = new InflaterInputStream(new ByteArrayInputStream(data)).readAllBytes();
		}
		return new Part(type.length == 0 ? "content/unknown" : new String(type, StandardCharsets.UTF_8), data);
	}

	private static void writePart(OutputStream out, String type, byte[] data, int following) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.UTF_8);
		DataOutputStream d = new DataOutputStream(out);
		d.writeByte(1);
		d.writeByte(0);
		d.writeLong(data.length);
		d.writeInt(following);
		d.writeShort(t.length);
		d.write(t);
		d.write(data);
	}

	/**
	 * Reads a request (the XML part, then one part per attachment element) and writes the reply:
	 * the response XML, then one part per output.
	 */
	private void handle(InputStream in, OutputStream out, String transport) throws IOException {
		Part xml = readPart(in);
		Element service;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newDefaultInstance();
			String text = new String(xml.data, StandardCharsets.UTF_8);
			service = Services.child(f.newDocumentBuilder().parse(new InputSource(new StringReader(text)))
					.getDocumentElement(), "service");
		} catch (Exception e) {
			throw new IOException("Cannot parse the request: " + e.getMessage(), e);
		}
		List<Part> inputs = new ArrayList<>();
		for (int i = Services.children(service, "attachment").size(); i > 0; i--) {
			inputs.add(readPart(in));
		}
		List<Part> outputs = new ArrayList<>();
		String response = services.request(service, inputs, outputs, transport);
		writePart(out, "text/xml", response.getBytes(StandardCharsets.UTF_8), outputs.size());
		for (int i = 0; i < outputs.size(); i++) {
			writePart(out, outputs.get(i).type, outputs.get(i).data, outputs.size() - 1 - i);
		}
	}
}
