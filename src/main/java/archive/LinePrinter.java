/*
 * Prints lines to one stream, synchronized and flushed per line.
 */
package archive;

import java.io.PrintStream;

public final class LinePrinter
{
	public LinePrinter(PrintStream out) {this.out=out;}
	private PrintStream out;
	synchronized public final void println(String s)
	{
		out.println(s);
		out.flush();
	}

}
