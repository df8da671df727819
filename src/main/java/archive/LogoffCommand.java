/*
 * Ends the current session by calling Session.logoff; arguments are ignored and the command
 * returns null.
 */
package archive;

import arc.shell.Shell;

import java.io.PrintStream;

public final class LogoffCommand implements ShellCommand {
	private Session session;
	
	public LogoffCommand(Session session) {
		this.session = session;
	}
	
	@Override
	public final void printHelp(PrintStream out) {
		out.println("logoff: ");
		out.println("	synopsis:");
		out.println("		Logs off the current session.");
		out.println();
	}
	
	@Override
	public final String execute(Shell shell,String path,String[] args,PrintStream out) {
		this.session.logoff();

		return null;
	}
}
