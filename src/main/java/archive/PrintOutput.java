package archive;

import java.io.BufferedOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * Output goes through a buffer layer, then a forwarding layer, then a print layer.
 */
public final class PrintOutput extends StreamBase {

	public PrintStream printStream;
	
	public PrintOutput(OutputStream out) {
		// Uses a 1024-byte buffer; output may stay buffered until the stream is flushed.
		this(out, 1024);
	}
	
	private PrintOutput(OutputStream out, int bufferSize) {
		super();
		// Wrap output stream in a buffered layer.
		out = new BufferedOutputStream(out, bufferSize);
		// Wrap output stream in forwarding layer.
		out = new ForwardingOutputStream(out);
		// Wrap output stream in print layer.
		this.printStream = new PrintStream(out);
	}
	
}
