/*
 * Prints either the list of commands held by the registry or the help of one named command. A null
 * argument array lists the registry's command names. Otherwise the first argument is looked up,
 * commands that are not ServerServiceCommand instances are marked as local, and that command's
 * printHelp is called. Any failure, including an unknown name, is rethrown unchanged through
 * sneakyThrow.
 */
package archive;

import arc.shell.Shell;

import java.io.PrintStream;
import java.util.Collection;

/**
 * Shell command that returns 'help' text on a specified command (service name).
 *
 */
public final class HelpCommand implements ShellCommand {
	/**
	 * Consulted on each call, so commands registered later are listed too.
	 */
	private CommandRegistry registry;

	public HelpCommand(CommandRegistry registry) {
		this.registry = registry;
	}

	/*
	 * (non-Javadoc)
	 * @see archive.ShellCommand#printHelp(java.io.PrintStream)
	 */
	@Override
	public final void printHelp(PrintStream pr) {
		pr.println("help: help");
		pr.println("\tsynopsis:");
		pr.println("\t\tDisplay list of available services or help on a specified service.");
		pr.println();
		pr.println("\targuments:");
		pr.println(
				"\t\t<service> [optional] If a service is specified, displays help on that service.");
	}

	/*
	 * (non-Javadoc)
	 * @see archive.ShellCommand#execute(arc.shell.Shell, java.lang.String, java.lang.String[], java.io.PrintStream)
	 */
	@Override
	public final String execute(Shell sh, String service, String[] args, PrintStream out) {
		try {
			if (args == null) {
				out.println("available commands:");
				Collection<String> std = this.registry.commandNames();
				for (String s : std)
					out.println("\t" + s);
				out.println();
				out.println("(use 'help <service>' for help on a specific service)");
			} else {
				// Only the first argument is read, and any others are ignored. A non-null array
				// must hold at least one element.
				CommandDoc sd = this.registry.findCommand(args[0]);
				if (sd == null)
					throw new Exception("no help available for '" + args[0] + "'");
				ShellCommand sc = (ShellCommand) sd;
				boolean isLocal = !(sd instanceof ServerServiceCommand);
				if (isLocal)
					out.println("== LOCAL COMMAND ==");
				sd.printHelp(out);
			}
			// The text goes to out. The empty string only signals completion.
			return "";
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The erased cast lets the original checked exception pass through unchanged.
		throw (T) thrown;
	}
}
