/*
 * Implements the peer shell command. It turns the first argument into a ServerTarget, takes the
 * second as the service name, and passes both with any remaining arguments to a CommandExecutor
 * bound to the connection. The executor's result string is returned to the shell.
 */
package archive;

import arc.shell.Shell;

import java.io.PrintStream;

/**
 * @description Execute a service at a specified peer.
 */
public final class PeerCommand implements ShellCommand {
	private final CommandExecutor peerExecutor;

	public PeerCommand(Connection connection) {
		peerExecutor = new CommandExecutor(connection);
	}

	@Override
	public final void printHelp(PrintStream out) {
		out.println("peer: ");
		out.println("\tsynopsis:");
		out.println("\t\tRequests service execution at a specified peer.");
		out.println();
		out.println("\tusage:");
		out.println("\t\tpeer <route> <service> [<args>]");
		out.println();
		out.println("\targuments:");
		out.println("\t\t<route>   'df' for distributed-first, 'da' or '*' for distributed-all, the unique identifier of the peer, or a qualified route (e.g. 1.2.3)");
		out.println("\t\t<service> The service to execute.");
		out.println("\t\t<args>    [optional] Service arguments.");
	}

	@Override
	public final String execute(Shell shell, String cmdName, String[] cmdArgs, PrintStream out) {
		try {
			if (cmdArgs.length < 2) {
				throw new Exception("Invalid usage: expected 'peer <route> <service> [<args>]'");
			}
			String sroute = cmdArgs[0];
			ServerTarget peer;
			// "df" (any case) selects target code 2, and "da" (any case) or "*" selects code 3;
			// any other text is handed to ServerTarget as a peer id or route.
			if (sroute.equalsIgnoreCase("df")) {
				peer = new ServerTarget(2);
			} else if (sroute.equalsIgnoreCase("da") || sroute.equals("*")) {
				peer = new ServerTarget(3);
			} else {
				peer = new ServerTarget(sroute);
			}
			String name = cmdArgs[1];
			String[] args = null;
			// Copies everything after the service name; for example, 'peer 1.2.3 svc :a b' gives
			// args [":a", "b"], and with only two arguments args stays null.
			if (cmdArgs.length > 2) {
				args = new String[cmdArgs.length - 2];
				for (int i = 2; i < cmdArgs.length; i++) {
					args[i - 2] = cmdArgs[i];
				}
			}
			return peerExecutor.execute(shell, peer, name, args, out, null, null);
		} catch (Throwable t) {
			// Checked exceptions propagate unwrapped through the undeclared rethrow.
			throw rethrow(t);
		}
	}

	// Rethrows any throwable, checked or not, without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
