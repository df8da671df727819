/*
 * Shell command that, according to its help text, reloads service definitions. It calls
 * SessionManager.withSession on the terminal and then view.initShell, ignores the command name and
 * arguments, and returns null.
 */
package archive;

import arc.shell.Shell;

import java.io.PrintStream;

final class RefreshCommand implements ShellCommand {

    private ConsoleSession view;

    private RefreshCommand(ConsoleSession view) {
        this.view = view;
    }

    @Override
    public final void printHelp(PrintStream out) {
        out.println("srefresh: ");
        out.println("\tsynopsis:");
        out.println("\t\tRefreshes the local service definitions - use when service definitions might have changed in the server.");
        out.println();
    }

    @Override
    public final String execute(Shell shell, String command, String[] args, PrintStream out) {
        ConsoleSession view = this.view;
        SessionManager.withSession(view.terminal);
        view.initShell();
        return null;
    }

    // Gives other classes in the package access to the private constructor.
    RefreshCommand(ConsoleSession view, byte ignored) {
        this(view);
    }
}
