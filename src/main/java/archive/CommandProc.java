/*
 * Callback run for a command, given the interpreter, its name, the full command line and a
 * priority.
 */
package archive;

import tcl.lang.TclException;

public interface CommandProc {
	void invoke(Interpreter interp, String cmdName, String cmdLine, int prio)
			throws TclException;
}
