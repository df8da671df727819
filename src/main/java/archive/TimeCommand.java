/*
 * Shell command that runs a script one or more times in a row and returns the total elapsed wall
 * time in milliseconds, as a string.
 */
package archive;

import arc.shell.Shell;

import java.io.PrintStream;

import lombok.SneakyThrows;

public final class TimeCommand implements ShellCommand {
    public TimeCommand() {
    }

    public final void printHelp(PrintStream out) {
        out.println("time: ");
        out.println("\tsynopsis:");
        out.println("\t\tTimes the given command/script and returns the result in milli-seconds.");
        out.println();
        out.println("\tusage:");
        out.println("\t\ttime [-count <nb>] <script>");
        out.println();
        out.println("\targuments:");
        out.println("\t\tcount     [optional] number of times to execute.");
        out.println("\t\tscript    A Tcl script (inline) to execute.");
    }

    /**
     * SneakyThrows lets the checked usage exceptions escape without a throws clause.
     */
    @SneakyThrows
    public final String execute(Shell shell, String command, String[] args, PrintStream out) {

        // Accepts exactly one argument (the script) or three ('-count', a number, the script).
        if (args == null || (args.length != 1 && args.length != 3)) {
            throw new Exception("Invalid usage: expected 'time [-count <nb>] <script>'");
        }

        String script = null;
        int count = 1;
        if (args.length == 3) {
            if (!args[0].equals("-count")) {
                throw new Exception("Invalid usage: expected 'time [-count <nb>] <script>'");
            }

            try {
                String nb = args[1];
                count = Integer.parseInt(nb);
            } catch (Throwable tex) {
                // A non-numeric count such as "abc" is reported with the bad value appended.
                throw new Exception("Invalid usage: expected 'time [-count <nb>] <script>'"
                        + ": count has value: " + args[1]);
            }
            script = args[2];
        } else {
            script = args[0];
        }

        long start = Time.currentTimeMillis();
        // A count of zero or less runs nothing, so the result is close to 0.
        for (int i = 0; i < count; i++) {
            shell.evalScript(script);
        }
        long end = Time.currentTimeMillis();

        // One total for all runs, not a per-run figure: 3 runs of 40 ms each give about 120.
        return String.valueOf(end - start);
    }
}
