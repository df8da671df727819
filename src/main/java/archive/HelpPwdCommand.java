/*
 * Shell pwd command: it accepts no arguments, prints the virtual file system's current path and
 * returns it, and falls back to the namespace when no path is set.
 */
package archive;

import arc.mf.aterm.Vfs;
import arc.shell.Shell;

import java.io.PrintStream;

public final class HelpPwdCommand implements ShellCommand {
	private Vfs vfs;
	public HelpPwdCommand(final Vfs vfs) {
		super();
		this.vfs = vfs;
	}
	@Override
	public final void printHelp(final PrintStream out) {
		out.println("pwd: ");
		out.println("\tsynopsis:");
		out.println("\t\tPrints the current namespace/directory and collection is set.");
		out.println();
	}
	@Override
	public final String execute(final Shell shell, final String command,
			final String[] args, final PrintStream out) {
		if (args != null && args.length > 0) {
			// The exception is thrown as a checked Exception without a throws clause, since
			// execute declares none.
			throw HelpPwdCommand.sneakyThrow(new Exception("Invalid usage: expected 'pwd'"));
		}
		final String prefix = this.vfs.getPath();
		if (prefix == null) {
			out.println(this.vfs.namespace);
			return this.vfs.namespace;
		}
		out.println(prefix);
		return prefix;
	}
	// throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
		// The cast to T is erased, so the given exception is thrown unchanged. The
		// RuntimeException return type only lets callers write throw in front of the call.
		throw (T) thrown;
	}
}
