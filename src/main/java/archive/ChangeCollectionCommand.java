/*
 * Implements a shell command that sets or clears the current collection of the Vfs and returns the
 * collection it then holds. It takes zero or one argument: one argument passes that path to
 * setCollection, and none passes null, which the help text describes as clearing it. Failures are
 * rethrown unchanged through sneakyThrow.
 */
package archive;

import arc.mf.aterm.Vfs;
import arc.shell.Shell;

import java.io.PrintStream;

public final class ChangeCollectionCommand implements ShellCommand {
    private Vfs env;

    public ChangeCollectionCommand(Vfs env) {
        this.env = env;
    }

    @Override
    public final void printHelp(PrintStream out) {
        out.println("cd: ");
        out.println("\tsynopsis:");
        out.println("\t\tChanges current collection. If unspecified, then clears the collection.");
        out.println();
        out.println("\tusage:");
        out.println("\t\tccd <path>");
        out.println();
        out.println("\targuments:");
        out
                .println("\t\t-path  [optional] Absolute, or relative collection path. If absolute, then relative to the current namespace. The path can be an asset identifier (number) or named path.");
    }

    @Override
    public final String execute(Shell context, String cmdName, String[] args, PrintStream out) {
        try {
            // A null argument array is treated the same as an empty one.
            if (args != null && args.length > 1)
                throw new Exception("Invalid usage: expected 'ccd [<path>]'");

            if (args != null && args.length != 0) {
                this.env.setCollection(args[0]);
            } else {
                this.env.setCollection(null);
            }

            // Returns the value in env.collection after the call, not the argument that was passed
            // in.
            return this.env.collection;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
