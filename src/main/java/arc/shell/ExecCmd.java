/*
 * Runs an external program for the shell's exec command. execute reads leading switches for the
 * working directory, the result form and extra environment entries, and takes everything from the
 * first other argument on as the command line. It then adds translations, environment entries and
 * search paths from the shell variables EXEC_TRANS, EXEC_ENV and EXEC_PATH. Exec.exec runs the
 * program, writing either to the caller's stream or to an in-memory buffer. The result is the exit
 * status as text, or the captured output, in which case a non-zero status becomes an error.
 */
package arc.shell;

import archive.Environment;
import archive.FileUtils;
import archive.ShellCommand;
import archive.StringPair;
import archive.Util;
import arc.utils.Exec;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

public final class ExecCmd implements ShellCommand
{
        private Environment handler;
        public ExecCmd() {
                super();
                this.handler = null;
        }
        @Override
        final public void printHelp(PrintStream channel) {
                channel.println("Executes a command in the external environment. Usage: 'exec ?-asset? ?-wd dir? ?-return [status|output]? ?-env key=value? cmd ?arg ...?'.\n  Will execute the command using a binary/executable/script which is an asset if '-asset' specified.\n  If the path does not specify an asset, and is not an absolute file path, then the variable EXEC_PATH must be set to the directories to search for the executable - paths are separated by ;.\n  The variable 'EXEC_TRANS' can be set to one or more executable path translations separated by ; of the form 'exe=path'.\n  The variable 'EXEC_ENV' can be set to one or more environment variables of the form 'var=value', separated by ;\n  The switch '-wd' is the working directory for the executable.\n  The switch '-env' allows an environment variable of the form 'var=value' to be specified.\n  The switch '-result' indicates whether the status code or the result output should be returned. Defaults to 'status'.");
        }
        /**
         * Returns a String on success and reports every failure by rethrowing, including checked
         * exceptions for bad switches. Switches count only before the command: in -wd d ls -wd x,
         * the second -wd is passed to ls.
         */
        @Override
        final public String execute(Shell env, String command, String[] args, PrintStream output) {
                try {
                        ByteArrayOutputStream outputBuffer;
                        PrintStream outputStream;
                        StringPair[] translationMap;
                        File workingDir;
                        String[] environment;
                        String[] execCommand;
                        ExecCmd.ResultForm result;
                        final String[] execPath;
                        int status;
                        PrintStream bufferStream;
                        ByteArrayOutputStream buffer;
                        File directory;
                        String[] commandLine;
                        // Defaults: no working directory, no extra environment, and the exit
                        // status as the result.
                        workingDir = null;
                        environment = null;
                        execCommand = null;
                        result = ExecCmd.ResultForm.STATUS;
                        // Null and empty argument arrays are rejected before any parsing.
                        if (args == null || args.length == 0) {
                                throw new Exception("Missing command to execute");
                        }
                        // status first acts as a parse flag, 0 while reading switches and 1 once
                        // the command starts, and is reused later for the exit code.
                        status = 0;
                        int i;
                        i = 0;
                        while (i < args.length) {
                                final String arg;
                                arg = args[i];
                                if (status == 0) {
                                        if (arg.equals("-wd")) {
                                                // A switch given as the last argument has no value
                                                // to read.
                                                if (i + 1 == args.length) {
                                                        throw new Exception("Missing working directory");
                                                }
                                                directory = new File(args[i + 1]);
                                                // The path must exist and be a directory; each error
                                                // message quotes the path as given.
                                                if (!FileUtils.exists(directory)) {
                                                        throw new Exception(new StringBuilder().append("Working directory '").append(args[i + 1]).append("' not found").toString());
                                                }
                                                if (!directory.isDirectory()) {
                                                        throw new Exception(new StringBuilder().append("Working directory '").append(args[i + 1]).append("' is not a directory.").toString());
                                                }
                                                workingDir = directory;
                                                // Skips the value; the loop's own increment then
                                                // moves past it.
                                                i = i + 1;
                                        } else {
                                                if (arg.equals("-return")) {
                                                        if (i + 1 == args.length) {
                                                                throw new Exception("Missing result type. Expected one of [status, output]");
                                                        }
                                                        i = i + 1;
                                                        final String resultType;
                                                        resultType = args[i];
                                                        // Matched case-insensitively, so Output selects
                                                        // OUTPUT; any other word is an error.
                                                        if (resultType.equalsIgnoreCase("status")) {
                                                                result = ExecCmd.ResultForm.STATUS;
                                                        } else if (resultType.equalsIgnoreCase("output")) {
                                                                result = ExecCmd.ResultForm.OUTPUT;
                                                        } else {
                                                                throw new Exception(new StringBuilder().append("Invalid result type. Expected one of [status, output], found: ").append(resultType).toString());
                                                        }
                                                } else if (arg.equals("-env")) {
                                                        if (i + 1 == args.length) {
                                                                throw new Exception("Missing environment variable");
                                                        }
                                                        // -env may repeat; each value goes through
                                                        // Util.concat with the entries collected so far.
                                                        environment = Util.concat(environment, new String[] { args[i + 1] });
                                                        i = i + 1;
                                                } else {
                                                        // The first argument that is not a known switch
                                                        // starts the command, even if it begins with a dash.
                                                        status = 1;
                                                }
                                        }
                                }
                                if (status != 0) {
                                        // Copies from the command onward: for -wd d -env A=1 ls
                                        // -l, i is 4 here and commandLine becomes ls, -l.
                                        commandLine = new String[args.length - i];
                                        int j;
                                        j = 0;
                                        while (i < args.length) {
                                                commandLine[j] = args[i];
                                                j = j + 1;
                                                i = i + 1;
                                        }
                                        execCommand = commandLine;
                                        // Leaves the loop so the shared increment below does not
                                        // run after i has already passed the end.
                                        break;
                                }
                                i = i + 1;
                        }
                        translationMap = null;
                        // Translations come only from the shell variable EXEC_TRANS, parsed by
                        // Exec.parseCoercions.
                        if (env.hasVariable("EXEC_TRANS")) {
                                translationMap = Exec.parseCoercions(env.getVariable("EXEC_TRANS"));
                        }
                        if (env.hasVariable("EXEC_ENV")) {
                                // EXEC_ENV entries are combined after any -env values, through
                                // Util.concat.
                                environment = Util.concat(environment, Exec.splitList(env.getVariable("EXEC_ENV")));
                        }
                        outputStream = output;
                        outputBuffer = null;
                        // For OUTPUT the program writes to a growable buffer that starts at 4096
                        // bytes, instead of to the caller's stream.
                        if (result == ExecCmd.ResultForm.OUTPUT) {
                                buffer = new ByteArrayOutputStream(4096);
                                bufferStream = new PrintStream(buffer);
                                outputStream = bufferStream;
                                outputBuffer = buffer;
                        }
                        if (env.hasVariable("EXEC_PATH")) {
                                execPath = Exec.splitPaths(env.getVariable("EXEC_PATH"));
                        } else {
                                execPath = null;
                        }
                        // status now holds the program's exit code, overwriting the parse flag.
                        status = Exec.exec(outputStream, execPath, translationMap, execCommand, environment, workingDir);
                        if (result == ExecCmd.ResultForm.STATUS) {
                                // STATUS mode returns the code as decimal text, such as 0 or 2,
                                // and does not treat a non-zero code as failure.
                                return String.valueOf(status);
                        }
                        final String content;
                        // outputBuffer is set here, because only OUTPUT mode reaches this line;
                        // the bytes are decoded as UTF-8.
                        content = new String(outputBuffer.toByteArray(), "UTF-8");
                        if (status != 0) {
                                // Exit code 2 with captured text x gives: Execution failed
                                // [status=2]: x.
                                throw new Exception(new StringBuilder().append("Execution failed [status=").append(status).append("]: ").append(content).toString());
                        }
                        return content;
                } catch (Throwable t) {
                        // Both the parse errors above and any failure from Exec leave unchanged,
                        // without a throws clause.
                        throw sneakyThrow(t);
                }
        }

        // Rethrows any throwable, checked or not, without declaring it.
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                // The cast is erased, so the original throwable propagates as it is; the
                // RuntimeException return type only lets callers write throw.
                throw (T) thrown;
        }

    /**
     * Chooses what execute returns: STATUS gives the exit code as text, OUTPUT gives the captured
     * output.
     */
    public enum ResultForm
    {
            STATUS,
            OUTPUT
    }
}
