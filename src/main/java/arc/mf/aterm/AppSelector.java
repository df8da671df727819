/*
 * Command-line entry point that picks one of several tools by the name following --app, and falls
 * back to the aterm terminal. With no arguments at all it opens the GUI directly. Otherwise it
 * registers the archive format providers, scans for --app and --help, removes the --app pair, and
 * passes the remaining arguments to the chosen tool's main or dispatch method. Without --app, the
 * full non-empty arguments go to aterm.main, which forwards them to Execute.main. A missing or
 * unknown name prints usage to stderr and exits with status 1.
 */
package arc.mf.aterm;

import archive.FileCopy;
import archive.FileSplitter;
import archive.FileWritePerformance;
import archive.PersistentEncrypt;
import archive.SnapshotTool;
import archive.Util;
import arc.archive.aar;
import arc.encrypt.Encrypt;
import arc.mf.command.Execute;
import arc.mf.test.Script;

import java.io.File;
import java.io.PrintStream;

public class AppSelector {

    public static void main(String[] args) {
        // 
        // If no arguments, launch the GUI terminal.
        //
        if (args == null || args.length == 0) {
            // An empty array makes aterm.main build the GUI instead of forwarding to Execute.
            aterm.main(args);
            return;
        }

        // Providers are registered before any tool runs, so every dispatched tool sees the same
        // archive formats.
        aterm.registerArchives();

        //
        // Get the app argument from the args.
        //
        String app = null;
        // Matching is case-insensitive. --help anywhere exits at once with status 0, even after
        // --app. If --app appears more than once, the last value wins.
        for (int i = 0; i < args.length; i++) {
            if (args[i].equalsIgnoreCase("--app")) {
                if ((i + 1) < args.length) {
                    app = args[i + 1];
                    // Consumes the value so it is not also tested as a flag; with --app --help the
                    // app name is "--help", not a help request.
                    i++;
                } else {
                    System.err.println("Error: missing application name.");
                    printUsage(System.err);
                    System.exit(1);
                }
            } else if (args[i].equalsIgnoreCase("--help")) {
                printUsage(System.out);
                System.exit(0);
            }
        }

        // 
        // if no application has been defined, assume aterm
        //
        if (app == null) {
            //
            // Run with the given args ...
            //
            aterm.main(args);
        } else {
            //
            // Strip the app argument pair from the args and pass that along to the application ...
            //
            String[] margs = args;
            // Sized for exactly one --app pair. For example, [--app, diff, a.bin, b.bin] gives a
            // two-slot array holding a.bin and b.bin in their original order.
            String[] appArgs = new String[args.length - 2];
            int j = 0;
            for (int i = 0; i < margs.length; i++) {
                if (margs[i].equalsIgnoreCase("--app")) {
                    // Skips the name that follows --app, so both parts of the pair are dropped.
                    i++;
                } else {
                    appArgs[j++] = margs[i];
                }
            }
            // Run the application
            if (app.equalsIgnoreCase("aterm")) {
                // With only --app aterm, appArgs is empty and the GUI opens; any extra arguments
                // send aterm.main to Execute.main instead.
                aterm.main(appArgs);
                return;
            } else if (app.equalsIgnoreCase("diff")) {
                // Reassigned so the diff code below reads the stripped arguments.
                args = appArgs;
                // diff needs exactly two paths once --app is removed, and both must exist;
                // otherwise it exits with status 1.
                if (args.length != 2) {
                    System.err
                            .println("Usage: arc.diff.OctetDiff < file a> < file b>");
                    System.exit(1);
                }
                File fileA = new File(args[0]);
                File fileB = new File(args[1]);
                if (!fileA.exists()) {
                    System.err
                            .println("arc.diff.OctetDiff: error: File not found: "
                                    + fileA.getAbsolutePath());
                    System.exit(1);
                }
                if (!fileB.exists()) {
                    System.err
                            .println("arc.diff.OctetDiff: error: File not found: "
                                    + fileB.getAbsolutePath());
                    System.exit(1);
                }
                try {
                    long pos = Util.firstDifference(fileA, fileB);
                    // A result of -1 prints nothing and returns normally; any other value is
                    // reported as the first differing offset.
                    if (pos != -1) {
                        System.out.println("Files differ at offset: " + pos);
                    }
                } catch (Throwable e) {
                    System.err.println("arc.diff.OctetDiff: error:");
                    e.printStackTrace();
                    // Any failure while comparing, checked or not, prints its stack trace and ends
                    // with status 1.
                    System.exit(1);
                }
                return;
            } else if (app.equalsIgnoreCase("exec")) {
                Execute.dispatch(null, appArgs);
                return;
            } else if (app.equalsIgnoreCase("execute")) {
                // Same call as exec: both pass a null command name to Execute.dispatch.
                Execute.dispatch(null, appArgs);
                return;
            } else if (app.equalsIgnoreCase("script")) {
                // script and import differ from exec only in the command name passed first.
                Execute.dispatch("source", appArgs);
                return;
            } else if (app.equalsIgnoreCase("import")) {
                Execute.dispatch("import", appArgs);
                return;
            } else if (app.equalsIgnoreCase("test")) {
                Script.main(appArgs);
                return;
            } else if (app.equalsIgnoreCase("encrypt")) {
                Encrypt.main(appArgs);
                return;
            } else if (app.equalsIgnoreCase("snapshot")) {
                SnapshotTool.main(appArgs);
                return;
            } else if (app.equalsIgnoreCase("aar")) {
                aar.main(appArgs);
                return;
            } else if (app.equalsIgnoreCase("copy")) {
                FileCopy.main(appArgs);
                return;
            } else if (app.equalsIgnoreCase("io")) {
                // io is the one tool started through runBenchmark rather than main.
                FileWritePerformance.runBenchmark(appArgs);
                return;
            } else if (app.equalsIgnoreCase("pencrypt")) {
                PersistentEncrypt.main(appArgs);
                return;
            } else if (app.equalsIgnoreCase("fsplit")) {
                FileSplitter.main(appArgs);
                return;
            } else {
                // Names not matched above end here with usage on stderr and status 1.
                System.err.println("Error: invalid application name: " + app);
                printUsage(System.err);
                System.exit(1);
            }
        }
    }

    /**
     * Writes the help text to the given stream: stdout for --help, stderr after an argument error.
     * The names listed match the names that main accepts.
     */
    private static void printUsage(PrintStream out) {
        out.println("Arguments: ");
        out.println("   --help  Displays this help.");
        out.println();
        out.println("   --app <application>");
        out.println();
        out.println("     Selects an application. Applications are:");
        out.println();
        out.println("       aterm    Graphical command line terminal for Mediaflux. (default)");
        out.println();
        out.println("       aar      Example Company Archive (AAR) list, extract tool.");
        out.println("       diff     Detect whether or not two files are the same. If not outputs the difference offset.");
        out.println("       encrypt  Encrypt/decrypt data. Uses password based cipher.");
        out.println("       exec     Command line client for Mediaflux - executes specified command: [logon,execute,import,service,script,logoff,help].");
        out.println("       execute  Execute the given Mediaflux command (equivalent of: 'exec execute')");
        out.println("       pencrypt Check/decrypt data encrypted using persistent encryption. Uses password based cipher.");
        out.println("       import   Execute the import command within aterm.");
        out.println("       io       Perform I/O testing.");
        out.println("       test     Executes the given (test) script as a Mediaflux client.");
        out.println("       script   Executes the given TCL script as a Mediaflux client.");
        out.println("       snapshot Snapshot the state of one or more file systems.");
        out.println("       fsplit   Split/join a file at some boundary.");
        out.println();
        out.println("     If no application is selected, defaults to 'aterm'.");
    }

}
