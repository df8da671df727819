/*
 * Shell command that hands back the Vfs's current namespace as its result string rather than
 * printing it. Any argument is rejected with an exception, which is rethrown unchanged to the
 * shell.
 */
package archive;

import arc.mf.aterm.Vfs;
import arc.shell.Shell;

import java.io.PrintStream;

public final class CwdCommand implements ShellCommand 
{
	private Vfs vfs;

	public CwdCommand(Vfs vfs)
	{
		this.vfs = vfs;
	}

	@Override
	public final void printHelp(PrintStream out)
	{
		out.println("cwd: ");
		out.println("\tsynopsis:");
		out.println("\t\tReturns the current namespace/directory. Unlike 'pwd', returns the namespace without printing it out.");
		out.println();
	}

	@Override
	public final String execute(Shell shell, String commandLine, String args[], PrintStream out)
    {
	    try
	    {
			// Null and empty args both count as plain 'cwd'; the Exception thrown here is caught
			// below and passed on by rethrow.
			if ((args != null) && args.length > 0)
			{
				throw new Exception("Invalid usage: expected 'cwd'");
			}

		    return this.vfs.namespace;
		}
		catch (Throwable error)
		{
			// Throw the error unchanged
			throw rethrow(error);
		}
    }

	// Rethrows any throwable, checked or not, without wrapping it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
