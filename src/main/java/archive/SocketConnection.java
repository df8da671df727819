/*
 * Wraps an open socket in a buffered input stream and a buffered output stream that writes through
 * a ProgressOutputStream. A caller arms progress reporting with send, writes to getOutput, then
 * calls flush. flush pushes the buffered bytes through the counting stream before telling it the
 * transfer has finished.
 */
package archive;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

public class SocketConnection {

	public InetAddress address;
	public InputStream input;
	public ProgressOutputStream sink;
	public OutputStream output;
	public Socket socket;
	
	
	public InetAddress getAddress() {
		return address;
	}

	public int getSendBufferSize() throws SocketException {
		return this.socket.getSendBufferSize();
	}

	public int setSendBufferSize(int size) throws SocketException {
		this.socket.setSendBufferSize(size);
		// Returns the size read back after setting, since the platform may adjust the requested
		// buffer size.
		return this.socket.getSendBufferSize();
	}

	public int setReceiveBufferSize(int size) throws SocketException {
		this.socket.setReceiveBufferSize(size);
		return this.socket.getReceiveBufferSize();
	}

	public InputStream getInput() {
		return this.input;
	}

	public OutputStream getOutput() {
		return this.output;
	}

	public void send(TransferProgressListener listener, long total, boolean shouldFlush) {
		this.sink.reset(listener, total, true);
	}

	public void flush() {
		try {
			this.output.flush();
		} catch(Throwable t) {
			throw sneakyThrow0(t);
		}
		// finish runs only after the buffer has been flushed, so every buffered byte has passed
		// through the sink first; a failed flush skips it.
		this.sink.finish();
	}

	public synchronized void close() {
		try {
			if(this.socket != null) {
				this.socket.close();
				// Clearing the field makes a second close do nothing.
				this.socket = null;
			}
		} catch(Throwable t) {
			throw sneakyThrow0(t);
		}
	}

	public int setSoTimeout(int v) throws SocketException {
		int previousValue = this.socket.getSoTimeout();
		this.socket.setSoTimeout(v);
		// The old timeout is returned so the caller can restore it afterwards.
		return previousValue;
	}

	public SocketConnection(Socket socket, InetAddress inetAddr) throws IOException {
		this.socket = socket;
		this.address = inetAddr;
		this.input = new BufferedInputStream(this.socket.getInputStream());
		sink = new ProgressOutputStream(this.socket.getOutputStream());
		this.output = new BufferedOutputStream(sink);
	}

	private static <T extends Throwable> RuntimeException sneakyThrow0(Throwable t) throws T {
		throw (T)t;
	}
}
