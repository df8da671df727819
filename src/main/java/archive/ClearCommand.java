/*
 * Shell command that asks the Terminal to clear its display. It ignores any arguments and returns
 * null.
 */
package archive;

import arc.shell.Shell;

import java.io.PrintStream;

public final class ClearCommand implements ShellCommand {
    private Terminal io;

    public ClearCommand(Terminal io) {
        this.io = io;
    }

    @Override
    public final void printHelp(PrintStream out) {
        out.println("clear: ");
        out.println("\tsynopsis:");
        out.println("\t\tClears the terminal display.");
        out.println();
    }

    @Override
    public final String execute(Shell context, String cmdName, String[] args, PrintStream out) {
        this.io.clear();
        return null;
    }
}
