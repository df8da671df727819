/*
 * Sends each non-empty write as one chunk: hex size, CRLF, the bytes, CRLF. close ends the body
 * with a zero-size chunk and then closes the underlying stream.
 */
package archive;

import java.io.IOException;
import java.io.OutputStream;

public final class ChunkedOutputStream extends OutputStream {
	
	private OutputStream out = null;
	private static final byte[] CRLF = "\r\n".getBytes();
	
	public ChunkedOutputStream(OutputStream out) {
		super();
		this.out = out;
	}

	@Override
	public final void write(int b) throws IOException {
		this.write(new byte[] {(byte)b},0,1);
	}

	@Override
	public final void write(byte[] src, int off, int arg) throws IOException {
		// An empty write returns early, because a zero-size chunk would mark the end of the body.
		if (arg == 0) {
			return;
		}
		this.writeChunkSize(arg);
		this.out.write(CRLF, 0, CRLF.length);
		this.out.write(src, off, arg);
		this.out.write(CRLF, 0, CRLF.length);
	}

	@Override
	public final void flush() throws IOException {
		this.out.flush();
	}
	
	@Override
	public final void close() throws IOException {
		// Emits 0, CRLF, CRLF: the zero-size chunk plus the empty line that ends the body.
		this.writeChunkSize(0);
		this.out.write(CRLF, 0, CRLF.length);
		this.out.write(CRLF, 0, CRLF.length);
		this.out.close();
	}
	
	private void writeChunkSize(int size) throws IOException {
		byte[] b = Integer.toHexString(size).getBytes();
		this.out.write(b, 0, b.length);
	}
}
