/*
 * Implements the "cd" shell command. It sets the current namespace of the Vfs to the single path
 * given, or to "/" when no path is given, and returns the namespace the Vfs then holds. More than
 * one argument is rejected, and failures are rethrown unchanged through sneakyThrow.
 */
package archive;

import arc.mf.aterm.Vfs;
import arc.shell.Shell;

import java.io.PrintStream;

public final class ChangeNamespaceCommand implements ShellCommand {

    private Vfs fs;

    public ChangeNamespaceCommand(Vfs fs) {
        this.fs = fs;
    }

    @Override
    public final void printHelp(PrintStream out) {
        out.println("cd: ");
        out.println("\tsynopsis:");
        out
                .println("\t\tChanges current namespace/directory. If no namespace specified, then changes to the root namespace.");
        out.println();
        out.println("\tusage:");
        out.println("\t\tcd <path>");
        out.println();
        out.println("\targuments:");
        out
                .println("\t\t-path  [optional] Absolute, or relative path.");
    }

    @Override
    public final String execute(Shell context, String cmdName, String[] args, PrintStream out) {
        try {
            // A null argument array passes this check and is treated as no argument.
            if (args != null && args.length > 1)
                throw new Exception("Invalid usage: expected 'cd [<path>]'");

            if (args != null && args.length != 0) {
                this.fs.setNamespace(args[0]);
            } else {
                this.fs.setNamespace("/");
            }

            // Returns fs.namespace after setNamespace, not the raw argument.
            return this.fs.namespace;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
