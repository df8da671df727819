/*
 * Shell reconnect command: it ignores its arguments, calls refresh on the session it was built
 * with, and returns null.
 */
package archive;

import arc.shell.Shell;

import java.io.PrintStream;

public final class ReconnectCommand implements ShellCommand {
	private Session session;
	public ReconnectCommand(final Session session) {
		super();
		this.session = session;
	}
	@Override
	public final void printHelp(final PrintStream out) {
		out.println("reconnect: ");
		out.println("\tsynopsis:");
		out.println("\t\tLogs off the current session and displays the connection dialog.");
		out.println();
	}
	@Override
	public final String execute(final Shell shell, final String command,
			final String[] args, final PrintStream out) {
		this.session.refresh();
		return null;
	}
}
