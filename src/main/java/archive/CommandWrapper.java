/*
 * Ties a command target to its name, bindings, handle and namespace, and formats a readable
 * description of them.
 */
package archive;

import java.util.Hashtable;

import tcl.lang.Command;
import tcl.lang.Namespace;

public final class CommandWrapper {
	public Command target;

	String commandName;

	Hashtable bindings;

	public CommandRef handle; 

	boolean exported;

	public Namespace namespace;

	CommandWrapper() {
	}

	/**
	 * Returns an informative string describing this command.
	 */

	public final String toString() {
		final StringBuffer sbuf = new StringBuffer();
		sbuf.append("Wrapper for ");
		if (namespace != null) {
			sbuf.append(namespace.name);
			// The global namespace is already named "::", so it gets no extra separator; any other
			// namespace gets "::" before the command name.
			if (!namespace.name.equals("::")) sbuf.append("::");
		}

		if (bindings != null) sbuf.append(commandName);
		sbuf.append(" -> ");
		sbuf.append(target.getClass().getName());

		return sbuf.toString();
	}
}
