/*
 * Shell command that, when run, passes the shell, remote server and session to
 * Execute.prepareShell and returns null, and prints no help. The server and session are fixed at
 * construction and reused unchanged on every run.
 */
package archive;

import arc.mf.client.RemoteServer;
import arc.mf.command.Execute;
import arc.shell.Shell;

import java.io.PrintStream;

public final class AssetQueryCommand implements ShellCommand
{
	private RemoteServer server;
	
	private ServerConnection session;

	public AssetQueryCommand(RemoteServer server, ServerConnection session)
	{
        this.server = server;
        this.session = session;
	}

	//
	// Implementation: ShellCommand
	//

	@Override
	public final String execute(Shell console, String commandName, String[] arguments, PrintStream output)
	{
        Execute.prepareShell(console, this.server, this.session);
		return null;
	}

	@Override
	public final void printHelp(PrintStream output)
	{
	}
}
