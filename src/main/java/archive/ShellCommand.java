/*
 * A shell command that takes arguments and an output stream and returns a string.
 */
package archive;

import arc.shell.Shell;

import java.io.PrintStream;

public interface ShellCommand extends CommandDoc
{
   String execute(Shell shell, String commandName,
        String[] arguments, PrintStream output)
        throws Throwable;
}
