/*
 * Implements the source command: leading words that start with '-' are read as options, and
 * exactly one file name must follow. The options are -url, -verbose, -onfail=stop|continue and any
 * -name=value pair, which becomes a shell variable. Unless -url is given, the name is pushed on
 * the shared PathStack to resolve it. If it names a directory, the matching files under it are
 * sourced one by one, with PathStack's current directory set to it. Otherwise the single file is
 * opened through PathStack and evaluated by the shell. Each push is popped in a finally block, so
 * the stack stays balanced on errors.
 */
package archive;

import arc.shell.Shell;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.LinkedHashMap;
import java.util.Map;

/////////////////////////////////////////////////////////////////////////////
// executes an external script. If the given path is a directory, then all
// .tcl files under that directory tree are executed. sourcing stops on the
// first error (if continueOnError is false);
/////////////////////////////////////////////////////////////////////////////
public final class SourceCommand implements ShellCommand {
/////////////////////////////////////////////////////////////////////////////
/////////////////////////////////////////////////////////////////////////////
    @Override
    public void printHelp(final PrintStream out)
    {
        out.println("Executes an external script, or set of scripts " +
                    "(if fileName is a directory) Usage is " +
                    "'source ?-url? ?-verbose? ?-onfail=stop|continue? " +
                    "?-var=value? fileName'");
    }
/////////////////////////////////////////////////////////////////////////////
/////////////////////////////////////////////////////////////////////////////
    @Override
    public String execute(final Shell shell, final String cmdName,
                          final String[] args, final PrintStream out)
        throws Throwable
    {
        // At least the file name is required.
        if (args == null || args.length <= 0) {
            throw new Exception("Wrong number of arguments. Usage is " +
                                "'source ?-url? ?-verbose? ?-onfail=stop|continue? " +
                                "?-var=value? fileName'");
        }
        boolean useURL = false;
        boolean verbose = false;
        // Defaults to continuing; only directory sourcing looks at this flag, since a single
        // file's failure always propagates.
        boolean continueOnError = true;
        Map<String, String> varMap = new LinkedHashMap<String, String>();

        int idx = 0;
        while (idx < args.length) {
            // Option scanning ends at the first empty word or word not starting with '-'; that
            // word must be the file name.
            if (args[idx].length() <= 0 || args[idx].charAt(0) != '-') break;

            String word = args[idx++];
            // A bare "-" is rejected here, before it could be taken for a variable with an empty
            // name.
            if (word.length() == 1) {
                throw new RuntimeException(
                    String.format("'-' must be followed by the option " +
                                  "name for command '%s'.", cmdName));
            }

            if (word.equalsIgnoreCase("-url")) useURL = true;
            else if (word.equalsIgnoreCase("-verbose")) verbose = true;
            else {
                int equalsPos = word.indexOf('=');
                // Rejects words with no '=' or with '=' as the last character, e.g. "-x" and "-x="
                // fail while "-x=1" passes.
                if (equalsPos < 0 || equalsPos > word.length() - 2) {
                    throw new Exception("Missing value for variable: " +
                                        "expected -opt=value");
                }
                String lhs = word.substring(1, equalsPos);
                String rhs = word.substring(equalsPos+1);
                // The onfail value is matched ignoring case; any other name is stored as a
                // variable, a repeated name overwriting the earlier value while keeping its first
                // position in the map.
                if (lhs.equalsIgnoreCase("onfail")) {
                    if (rhs.equalsIgnoreCase("stop")) continueOnError = false;
                    else if (rhs.equalsIgnoreCase("continue")) {
                        continueOnError = true;
                    }
                    else {
                        throw new Exception(
                            "Invalid option '" + lhs + "': " +
                            "Usage: '" + "Usage is 'source ?-url? ?-verbose? ?-onfail=stop|continue? " +
                            "?-var=value? fileName'" + "'");
                    }
                }
                else varMap.put(lhs, rhs);
            }
        }

        // Exactly one word must remain after the options, e.g. 'source -verbose a b' stops with
        // idx 1 of 3 words and is rejected.
        if (idx != args.length - 1) {
            throw new RuntimeException(
                "Invalid usage: Usage is 'source ?-url? ?-verbose? " +
                "?-onfail=stop|continue? ?-var=value? fileName'");
        }

        String fileName = args[idx];

        // With -url the name is never treated as a directory and goes straight to sourceFile.
        if (!useURL) {
            // try to set the search path relative to the path this resource
            // was retrieved from. restore it as soon as we're done here.

            PathStack pstk = PathStack.getInstance();
            // Pushing lets currentPath resolve the name; the finally below pops it even on the
            // early return for a directory.
            pstk.push(fileName);
            try {
                File f = new File(pstk.currentPath());
                if (f.isDirectory()) {
                    PathStack ps = PathStack.getInstance();
                    // setCurrentDir returns the previous directory, which the inner finally puts
                    // back even if sourcing fails.
                    String prevDir = ps.setCurrentDir(f.getAbsolutePath());
                    try {
                        sourceDirectory(shell, out, f, varMap,
                                        verbose, continueOnError);
                    } finally {
                        PathStack.getInstance().setCurrentDir(prevDir);
                    }
                    // Directory sourcing yields no result value; errors reach the caller only with
                    // -onfail=stop.
                    return null;
                }
            } finally {
                pstk.pop();
            }
        }
        // Reached after the earlier push has been popped; sourceFile pushes the name again itself.
        return sourceFile(shell, fileName, useURL, varMap, verbose);
    }
/////////////////////////////////////////////////////////////////////////////
/////////////////////////////////////////////////////////////////////////////
    private String sourceDirectory(final Shell shell, final PrintStream out,
                                   final File dir, final Map<String,String> varMap,
                                   final boolean verbose,
                                   final boolean continueOnError)
        throws IOException
    {
        // listFiles gives null when the path is not a directory or cannot be read, so that case is
        // replaced by an empty array.
        File[] filesArray = dir.listFiles(new TclFileFilter());
        for (File f : filesArray == null ? new File[0] : filesArray) {
            if (f.isDirectory()) {
                // Subdirectories are visited only if the filter accepts them, and are processed
                // with the same variables and error policy.
                sourceDirectory(shell, out, f, varMap, verbose, continueOnError);
            }
            else {
                try {
                    sourceFile(shell, f.getAbsolutePath(), false, varMap, verbose);
                }
                catch (Throwable t) {
                    // With stop the failure ends the whole tree walk; with continue only its
                    // message is printed and the next file is tried.
                    if (!continueOnError) throw t;
                    out.println(t.getMessage());
                }
            }
        }
        // The return value is always null.
        return null;
    }
/////////////////////////////////////////////////////////////////////////////
/////////////////////////////////////////////////////////////////////////////
    private static String sourceFile(final Shell shell, final String fileName,
                                     final boolean useURL,
                                     final Map<String, String> varMap,
                                     final boolean verbose)
        throws IOException
    {
        // try to set the search path relative to the path this resource
        // was retrieved from. restore it as soon as we're done here.

        PathStack pstk = PathStack.getInstance();
        pstk.push(fileName);
        try {
            // Saved so -verbose affects only this file's evaluation.
            boolean oldEcho = shell.echo;
            // Opened after the push so the name is resolved against the current stack; if opening
            // throws, echo is untouched and only the pop runs.
            MetaInputStream dataSource = pstk.openCurrent(useURL);
            try {
                // The variables are set again before every file, so a file in a directory sees
                // them even if an earlier file changed them.
                if (varMap != null) {
                    for (String v : varMap.keySet()) {
                        shell.setVariable(v, varMap.get(v));
                    }
                }
                shell.echo = verbose;
                // The shell's result for the stream is returned as the command's result.
                return shell.evalStream(fileName, dataSource, null);
            } finally {
                // Closing and restoring echo happen even when evaluation fails.
                dataSource.close();
                shell.echo = oldEcho;
            }
        } finally {
            pstk.pop();
        }
    }
/////////////////////////////////////////////////////////////////////////////
/////////////////////////////////////////////////////////////////////////////
}
