/*
 * PrintStream that discards all output, because both byte-level write methods do nothing; the
 * console argument is not used.
 */
package archive;

import java.io.PrintStream;

public final class SilentPrintStream extends PrintStream {

	public SilentPrintStream(Terminal console) {
		
		super(new CountingNullOutputStream());
	}
	
	@Override
	public final void write(int b) {
	}
	
	@Override
	public final void write(byte[] buf, int off, int len) {
	}
}
