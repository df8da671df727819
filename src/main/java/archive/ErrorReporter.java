/*
 * Reports a throwable, with an optional message, by printing its stack trace through LogPrinter to
 * System.out.
 */
package archive;

import java.util.Vector;

public final class ErrorReporter
{
	public static void report(Throwable t) { reportWithMessage(null, t); }

	private static Vector listeners = new Vector();
	
	/**
	 * When a message is given, the output is the message, a colon and a newline, then the
	 * Util.stackTrace text.
	 */
	public static void reportWithMessage(String msg, Throwable t)
	{
		// while listeners are registered, nothing is printed
		if (listeners.size()>0) for (int i=0; i< listeners.size(); i++)
			listeners.get(i);
		else
		LogPrinter.printLog(System.out, 1, msg == null ? Util.stackTrace(t) : msg + ":\n" + Util.stackTrace(t));
	}
	
}
