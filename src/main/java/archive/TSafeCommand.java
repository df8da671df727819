/*
 * Implements tsafe: takes exactly one string and returns the result of Shell.escapeBraces for it,
 * which the help text describes as escaping brackets and braces.
 */
package archive;

import arc.shell.Shell;

import java.io.PrintStream;

/////////////////////////////////////////////////////////////////////////////
/////////////////////////////////////////////////////////////////////////////
public final class TSafeCommand implements ShellCommand {
/////////////////////////////////////////////////////////////////////////////
/////////////////////////////////////////////////////////////////////////////
    @Override
    public void printHelp(final PrintStream out)
    {
        out.println("Converts a string to a 'safe' TCL string value " +
                    "where characters like '[', ']', '{' and '}' are " +
                    "converted to '\\[', '\\]', '\\{' and '\\}' etc. " +
                    "E.g. 'tsafe <string>'");
    }
/////////////////////////////////////////////////////////////////////////////
/////////////////////////////////////////////////////////////////////////////
    @Override
    public String execute(final Shell shell, final String cmdName,
                          final String[] args, final PrintStream out)
        throws Throwable
    {
        // More or fewer than one argument is an error, so the text must arrive as one word.
        if (args == null || args.length != 1)
            throw new Exception("Invalid number of arguments. " +
                                "Expected tsafe <string>");
        String input = args[0];
        return Shell.escapeBraces(input);
    }
/////////////////////////////////////////////////////////////////////////////
/////////////////////////////////////////////////////////////////////////////
}
