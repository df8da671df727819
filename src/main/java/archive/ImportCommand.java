/*
 * Implements a shell "import" command that turns a command line into a configured file-import task
 * and runs it. execute hands the raw arguments to parseArguments, which reads options up to the
 * first token that does not start with a dash. It takes that token as the file or directory and
 * turns every later token into metadata XML. parseArguments then builds a Profile, a
 * FileSystemCompiler over the file and an ImportSettings object, joins them in an AssetCompileTask
 * registered as the compiler's listener, and returns it. execute passes that task to the
 * AssetExporter given at construction and prints the counts in test or live form.
 */
package archive;

import arc.file.matching.ConstructMetadata.ConstructMetadataException;
import arc.file.matching.FileSystemCompiler;
import arc.file.matching.FileSystemCompiler.ExTerminated;
import arc.shell.Shell;
import arc.xml.XmlDoc;
import arc.xml.XmlDoc.ExInvalidPathSyntax;
import arc.xml.XmlDocMaker.ExNoRootNode;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath.ExInvalid;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no state besides the exporter it delegates to; parseArguments is static and builds a fresh
 * task on every call, so one instance can run imports one after another.
 */
public final class ImportCommand implements ShellCommand {

    /**
     * The exporter is kept only for execute, which calls it once per command to run the parsed
     * task.
     */
    public ImportCommand(AssetExporter env) {
        this.env = env;
    }

    private final AssetExporter env;

    /**
     * Writes the usage text only. parseArguments matches option names case-insensitively, but
     * true/false and test/live values must match exactly in lower case, while abort and continue
     * are accepted in any case.
     */
    @Override
    public void printHelp(PrintStream out) {
        out.println("import: ");
        out.println("\tsynopsis:");
        out.println("\t\tImports one or more files using a specified profile.");
        out.println();
        out.println("\tusage:");
        out.println("\t\timport [<args>] < file> [<create-args>]");
        out.println();
        out.println("\targuments:");
        out.println("\t\t-archive <level>\n"
                        + "\t\t\t[optional] If specified, the given file/directory will be packaged as an AAR archive at the given compression level. \n"
                        + "\t\t\t-archive cannot be specified if using a profile. Level in the range [0..9].");
        out.println("\t\t-analyze <true|false>\n"
                        + "\t\t\t[optional] Used to control whether content analysis is enabled or not. Defaults to 'true'.");
        out.println("\t\t-lp <local profile>\n"
                        + "\t\t\t[optional] A local profile (file) containing a specification for importation.");
        out.println("\t\t-mode [test|live]\n"
                        + "\t\t\t[optional] Is this a test or a live import? Test import can be used to check whether a profile is correct. Defaults to 'live'.");
        out.println("\t\t-ncsr <nb>\n" + "\t\t\t[optional] The number of concurrent server requests. A number in the range [1,infinity].\n"
                        + "\t\t\tDefaults to 1. Concurrent requests can increase performance as data is uploaded parallel to request processing.");
        out.println("\t\t-name <name>\n" + "\t\t\t[optional] If importing as an archive, then the default name is the name of the file/directory.\n"
                        + "\t\t\tThe name of the asset may be explicity set using the -name argument.");
        out.println("\t\t-namespace <namespace>\n" + "\t\t\t[optional] The asset namespace to import into. Defaults to the root.");
        out.println("\t\t-onerror [abort|continue]\n" + "\t\t\t[optional] If there is an importation error, what should happen? Defaults to 'abort'.");
        out.println("\t\t-onlocalerror [abort|continue]\n"
                        + "\t\t\t[optional] If there is an error accessing or opening a local file (e.g. permissions, etc), what should happen? Defaults to 'abort'.");
        out.println("\t\t-task-name <task name>\n"
                        + "\t\t\t[optional] Specifies the custom name for the task that monitors the progress of the import. User may track the progress of the task by using server.task.named.describe :name <task name>.");
        out.println("\t\t-task-remove-after <hours>\n"
                        + "\t\t\t[optional] Used to specify how many hours after the import is complete do we want the monitoring task to be removed from the system. Defaults to '0' hours, i.e. now.");
        out.println("\t\t-task-batch-size <batch size>\n"
                        + "\t\t\t[optional] When used task that monitors the progress of the import will update the progress after 'task-batch-size' of work units were completed. Defaults to '100' work units.");
        out.println("\t\t-task-count-files <true|false>\n"
                        + "\t\t\t[optional] Specifies if the files (and file sizes) should be counted before the import begins. This is used by task that tracks the progress of the import so that it can know total number of work units (file transfers and/or bytes transferred). Defaults to 'false'.");
        out.println("\t\t-task-report-bytes <true|false>\n"
                        + "\t\t\t[optional] Specifies if the task should include bytes transferred as well when updating progress, not just files transferred. If set to true, bytes transferred will be reported once every second. Defaults to 'false'.");
        out.println("\t\t-qtime <secs>\n" + "\t\t\t[optional] Specifies the minimum time (in seconds) a file (or directory) must be quiescent before it will be imported. Defaults to 0.");
        out.println("\t\t-variable <name>=<value>\n" + "\t\t\t[optional] If set adds a consumer service variable to be passed through to consumers.");
        out.println("\t\t-verbose [true|false]\n" + "\t\t\t[optional] If set to true, will display those files being consumed. Defaults to false.");
        out.println("\t\t-parent <parent id>\n"
                        + "\t\t\t[optional] Specifies the asset id of the parent collection asset. If specified all assets created by the import will be added to the collection with the specified asset id");
        out.println("\t\t-create-parent [true|false]\n"
                        + "\t\t\t[optional] If set to true, new collection asset will be created in the specified namespace. This collection will be used as a parent to all imported assets. This option is ignored if -parent is used.");
        out.println("\t\t-parent-name <name>\n"
                        + "\t\t\t[optional] The name of the parent collection asset may be explicity set using the -parent-name argument. Only used when -create-parent set to true");
        out.println("\t\t-parent-namespace <namespace>\n"
                        + "\t\t\t[optional] The namespace where parent asset should be created. Defaults to the value of -namespace if used, otherwise root. Only used when -create-parent set to true.");
        out.println("\t\t-import-empty-folders [true|false]\n"
                        + "\t\t\t[optional] Specifies whether or not should empty folders be imported. If set to true, namespaces will be created for empty folders. Defaults to false.");
        out.println("\t\t< file>\n" + "\t\t\tFile or directory to import.");
        out.println("\t\t<meta>\n" + "\t\t\t[optional] Common metadata for all of the created assets.");
    }

    /**
     * Parses the command line into a configured AssetCompileTask. Any invalid, missing or conflicting
     * argument throws before any import starts. A null args array is treated as empty, which then
     * fails on the missing file.
     */
    private static AssetCompileTask parseArguments(String[] args) throws Throwable {
        /*
         * parse arguments
         */
        File file = null, lp = null;
        // Null means the option was not given. Null values flow unchanged into ImportSettings, and
        // name is accepted only together with -archive and never with -lp.
        String namespace = null, name = null, parentName = null, parentNamespace = null;
        // test is set by -mode, onCDNerror true means abort on error, and analyze stays enabled
        // unless -analyze false is given.
        boolean test = false, verbose = false, onCDNerror = true, analyze=true;
        boolean createParent = false, importEmptyFolders = false;
        // Boxed so that null can mean no -parent was given; a given value is always at least 1.
        Long parent = null;
        // Passed to the FileSystemCompiler constructor; -ncsr replaces it with a value of 1 or
        // more.
        int batchSize = 2;
        // Index of the next unread argument. After the loop it points at the first token following
        // the file, which is where metadata collection starts.
        int visitedCount = 0;
        // -1 means no -archive was given; any other value is in 0..9 and selects the "archive"
        // default profile.
        int archiveLevel = -1;
        // Held in milliseconds, the unit later passed to setPollInterval.
        long qtime = 0;
        // Created lazily by the first -variable, so it stays null when none is given; a repeated
        // name keeps its last value because HashMap.put replaces the entry.
        Map<String, String> variables = null;
        String taskName = null;
        int removeAfter = 0;
        boolean taskCountFiles = false;
        boolean taskReportBytes = false;
        int taskBatchSize = 100;

        // A null array skips parsing entirely, leaving file null, so the check below reports the
        // missing file.
        if (args != null) {
        // Each valued option advances visitedCount once more to read its value, and the loop
        // increment then moves on to the next option. For "-namespace ns /data a", index 0 reads
        // -namespace and index 1 its value. The loop then moves to 2, where "/data" becomes the
        // file, and visitedCount ends at 3.
        for (visitedCount = 0; visitedCount < args.length; visitedCount++) {
            final String arg = args[visitedCount];
            if (arg.charAt(0) != '-') {
                // first argument not starting with '-' is the file to import
                file = new File(arg);
                // Steps past the file so that metadata collection starts at the token after it;
                // the break stops any following tokens from being parsed as options.
                visitedCount++;
                break;
            }
            if (arg.equalsIgnoreCase("-archive")) {
                // Every valued option uses this pattern: pre-increment to the value's index and
                // throw if the array has ended, so a trailing option never reads past the end.
                if (++visitedCount >= args.length) {
                    throw new Exception("Argument '-archive' requires the compression level.");
                }
                // A non-number and an out-of-range number give the same message; "12" parses but
                // then fails the 0..9 check below.
                try {
                    archiveLevel = Integer.parseInt(args[visitedCount]);
                }
                catch (Throwable e) {
                    throw new Exception("Argument -archive has invalid level. Expected integer in the range [0..9], found: " + args[visitedCount]);
                }
                if (archiveLevel < 0 || archiveLevel > 9) {
                    throw new Exception("Argument -archive has invalid level. Expected integer in the range [0..9], found: " + args[visitedCount]);
                }
            }
            else if (arg.equalsIgnoreCase("-analyze")) {
                if (++visitedCount >= args.length) {
                    throw new Exception("Argument '-analyze' requires true or false to be specified");
                }
                final String v = args[visitedCount];
                // The value is compared case-sensitively, so "True" is rejected with an error.
                if (v.equals("true")) {
                    analyze = true;
                }
                else if (v.equals("false")) {
                    analyze = false;
                }
                else {
                    throw new Exception("Argument '-analyze' must specify true or false, found: " + v);
                }
            }
            else if (arg.equalsIgnoreCase("-lp")) {
                if (++visitedCount >= args.length) {
                    throw new Exception("Argument '-lp' requires the local profile file to be specified");
                }
                lp = new File(args[visitedCount]);
            }
            else if (arg.equalsIgnoreCase("-namespace")) {
                if (++visitedCount >= args.length) {
                    throw new Exception("Argument '-namespace' requires the namespace to be specified");
                }
                namespace = args[visitedCount];
            }
            else if (arg.equalsIgnoreCase("-name")) {
                if (++visitedCount >= args.length) {
                    throw new Exception("Argument '-name' requires the name to be specified");
                }
                name = args[visitedCount];
            }
            else if (arg.equalsIgnoreCase("-mode")) {
                if (++visitedCount >= args.length) {
                    throw new Exception("Argument '-mode' requires the mode to be specified");
                }
                final String v = args[visitedCount];
                if (v.equals("test")) {
                    test = true;
                }
                else if (v.equals("live")) {
                    test = false;
                }
                else {
                    throw new Exception("Argument '-mode' must specify test or live, found: " + v);
                }
            }
            else if (arg.equalsIgnoreCase("-verbose")) {
                if (++visitedCount >= args.length) {
                    throw new Exception("Argument '-verbose' requires true or false to be specified");
                }
                final String v = args[visitedCount];
                if (v.equals("true")) {
                    verbose = true;
                }
                else if (v.equals("false")) {
                    verbose = false;
                }
                else {
                    throw new Exception("Argument '-verbose' must specify true or false, found: " + v);
                }
            }
            else if (arg.equalsIgnoreCase("-variable")) {
                if (++visitedCount >= args.length) {
                    throw new Exception("Argument '-variable' requires <name>=<value> to be specified");
                }
                // split into two parts
                final String v = args[visitedCount];
                // Only the first '=' splits, so "a=b=c" gives name "a" and value "b=c". The name
                // is trimmed but the value keeps its spaces, and an empty name is stored as it is.
                int ix = v.indexOf('=');
                if (ix == -1) {
                    throw new Exception("Argument '-variable' requires <name>=<value> to be specified");
                }
                String oname = v.substring(0, ix).trim();
                String ovalue = v.substring(ix + 1);
                if (variables == null) {
                    variables = new HashMap<String, String>();
                }
                variables.put(oname, ovalue);
            }
            else if (arg.equalsIgnoreCase("-ncsr")) {
                if (++visitedCount >= args.length) {
                    throw new Exception("Argument '-ncsr' requires the number to be specified");
                }
                final String v = args[visitedCount];
                try {
                    // Any failure thrown while parsing is reported as a non-integer; zero and
                    // negatives pass parsing and are rejected just below.
                    batchSize = IntParser.parseInteger(v);
                }
                catch (Throwable e) {
                    throw new Exception("Argument for '-ncsr' must be an integer. Found: " + v);
                }
                if (batchSize <= 0) {
                    throw new Exception("Argument for '-ncsr' must be an integer in the range [1,infinity]. Found: " + v);
                }
            }
            else if (arg.equalsIgnoreCase("-onerror")) {
                if (++visitedCount >= args.length) {
                    throw new Exception("Argument '-onerror' requires the action to be specified.");
                }
                final String v = args[visitedCount];
                // Compared case-insensitively, so "ABORT" and "Continue" are both accepted.
                if (v.equalsIgnoreCase("abort")) {
                    onCDNerror = true;
                }
                else if (v.equalsIgnoreCase("continue")) {
                    onCDNerror = false;
                }
                else {
                    throw new Exception("Argument for '-onerror' must be one of [abort,continue]. Found: " + v);
                }
            }
            else if (arg.equalsIgnoreCase("-onlocalerror")) {
                if (++visitedCount >= args.length) {
                    throw new Exception("Argument '-onlocalerror' requires the action to be specified.");
                }
                final String v = args[visitedCount];
                if (v.equalsIgnoreCase("abort")) {
                    onCDNerror = true;
                }
                else if (v.equalsIgnoreCase("continue")) {
                    onCDNerror = false;
                }
                else {
                    throw new Exception("Argument for '-onlocalerror' must be one of [abort,continue]. Found: " + v);
                }
            }
            else if (arg.equalsIgnoreCase("-qtime")) {
                if (++visitedCount >= args.length) {
                    throw new Exception("Argument '-qtime' requires the time in seconds");
                }
                long l;
                try {
                    // Parsed as an int and widened, so a value beyond the int range is reported as
                    // invalid. The multiplication below is done in long and cannot overflow for
                    // any int; "-qtime 5" gives 5000.
                    l = Integer.parseInt(args[visitedCount]);
                }
                catch (Throwable e) {
                    throw new Exception("Argument -qtime has invalid value. Expected integer in the range [0..], found: " + args[visitedCount]);
                }
                if (l < 0) {
                    throw new Exception("Argument -qtime has invalid value. Expected integer in the range [0..], found: " + args[visitedCount]);
                }
                // convert to milliseconds
                qtime = 1000L * l;
            }
            else if (arg.equalsIgnoreCase("-task-name")) {
                if (++visitedCount >= args.length) {
                    throw new Exception("Argument '-task-name' requires value for the task name");
                }
                taskName = args[visitedCount];
            }
            else if (arg.equalsIgnoreCase("-task-remove-after")) {
                if (++visitedCount >= args.length) {
                    throw new Exception("Argument '-task-remove-after' requires time in hours");
                }
                try {
                    // Zero is accepted and is also the default; negatives are rejected below.
                    removeAfter = Integer.parseInt(args[visitedCount]);
                }
                catch (Throwable e) {
                    throw new Exception("Argument '-task-remove-after' has invalid value. Expected integer in the range [0..], found: " + args[visitedCount]);
                }
                if (removeAfter < 0) {
                    throw new Exception("Argument '-task-removeAfter' has invalid value. Expected integer in the range [0..], found: " + args[visitedCount]);
                }
            }
            else if (arg.equalsIgnoreCase("-task-batch-size")) {
                if (++visitedCount >= args.length) {
                    throw new Exception("Argument '-task-batch-size' requires an integer number to be specified");
                }

                try {
                    // Zero is accepted here; only negative sizes are rejected.
                    taskBatchSize = Integer.parseInt(args[visitedCount]);
                }
                catch (Throwable e) {
                    throw new Exception("Argument -task-batch-size has invalid value. Expected integer in the range [0..], found: " + args[visitedCount]);
                }
                if (taskBatchSize < 0) {
                    throw new Exception("Argument -task-batch-size has invalid value. Expected integer in the range [0..], found: " + args[visitedCount]);
                }
            }
            else if (arg.equalsIgnoreCase("-task-count-files")) {
                if (++visitedCount >= args.length) {
                    throw new Exception("Argument '-task-count-files' requires true or false to be specified");
                }
                final String v = args[visitedCount];
                if (v.equals("true")) {
                    taskCountFiles = true;
                }
                else if (v.equals("false")) {
                    taskCountFiles = false;
                }
                else {
                    throw new Exception("Argument '-task-count-files' must specify true or false, found: " + v);
                }
            }
            else if (arg.equalsIgnoreCase("-task-report-bytes")) {
                if (++visitedCount >= args.length) {
                    throw new Exception("Argument '-task-report-bytes' requires true or false to be specified");
                }
                final String v = args[visitedCount];
                if (v.equals("true")) {
                    taskReportBytes = true;
                }
                else if (v.equals("false")) {
                    taskReportBytes = false;
                }
                else {
                    throw new Exception("Argument '-task-report-bytes' must specify true or false, found: " + v);
                }
            }
            else if (arg.equalsIgnoreCase("-parent")) {
                if (++visitedCount >= args.length) {
                    throw new Exception("Argument '-parent' requires an asset ID");
                }
                try {
                    // Parsed as a long; non-numbers, zero and negatives all give the same range
                    // message.
                    parent = Long.parseLong(args[visitedCount]);
                }
                catch (Throwable e) {
                    throw new Exception("Argument -parent has invalid value. Expected long in the range [1..], found: " + args[visitedCount]);
                }
                if (parent < 1) {
                    throw new Exception("Argument -parent has invalid value. Expected long in the range [1..], found: " + args[visitedCount]);
                }
            }
            else if (arg.equalsIgnoreCase("-create-parent")) {
                if (++visitedCount >= args.length) {
                    throw new Exception("Argument '-create-parent' requires true or false to be specified");
                }
                final String v = args[visitedCount];
                if (v.equals("true")) {
                    createParent = true;
                }
                else if (v.equals("false")) {
                    createParent = false;
                }
                else {
                    throw new Exception("Argument '-create-parent' must specify true or false, found: " + v);
                }
            }
            else if (arg.equalsIgnoreCase("-parent-namespace")) {
                if (++visitedCount >= args.length) {
                    throw new Exception("Argument '-parent-namespace' requires the namespace to be specified");
                }
                parentNamespace = args[visitedCount];
            }
            else if (arg.equalsIgnoreCase("-parent-name")) {
                if (++visitedCount >= args.length) {
                    throw new Exception("Argument '-parent-name' requires the name to be specified");
                }
                parentName = args[visitedCount];
            }
            else if (arg.equalsIgnoreCase("-import-empty-folders")) {
                if (++visitedCount >= args.length) {
                    throw new Exception("Argument '-import-empty-folders' requires true or false to be specified");
                }
                final String v = args[visitedCount];
                if (v.equals("true")) {
                    importEmptyFolders = true;
                }
                else if (v.equals("false")) {
                    importEmptyFolders = false;
                }
                else {
                    throw new Exception("Argument '-import-empty-folders' must specify true or false, found: " + v);
                }
            }
            else {
                // Any unrecognised token starting with '-' stops parsing, so a misspelt option
                // fails instead of being taken as the file.
                throw new Exception("Invalid argument '" + arg + "'");
            }
        }
        }

        /*
         * argument checking
         */
        if (file == null) {
            throw new Exception("Missing mandatory file or directory argument");
        }
        // These checks run after the whole loop, so the order of options on the command line does
        // not matter. A local profile excludes both -archive and -name and must exist on disk.
        if (lp != null) {
            if (archiveLevel != -1) {
                throw new Exception("-archive can not be used when specifying a profile");
            }
            if (name != null) {
                throw new Exception("-name can not be used when specifying a profile.");
            }
            if (!lp.exists()) {
                throw new Exception("Local profile not found: " + lp);
            }
        }
        // Together with the profile check above, -name is accepted only as part of "-archive N
        // -name X" without -lp.
        if ((name != null) && (archiveLevel == -1)) {
            throw new Exception("-name can only be used when using -archive");
        }
        // Option conflicts are checked first, so a conflicting option is reported even when the
        // file is also missing.
        if (!file.exists()) {
            throw new Exception("File or directory not found: " + file);
        }

        /*
         * check metadata
         */
        XmlElement meta = null;
        // Collects the tokens after the file; when this returns null, meta stays null and no
        // common metadata is attached to the import.
        List<String> margs = Shell.parseArgsFrom(args, visitedCount);
        if (margs != null) {
            // use the argument list filler to reformat & assign the tokens as required
            XmlSource xsrc = new XmlSource();
            // The tokens are turned into XML text and parsed into a document whose root element
            // must be named meta, otherwise parsing fails before any import starts.
            CommandExecutor.addArguments(xsrc, margs);
            // parse the xml text
            XmlDoc xd = new XmlDoc();
            xd.parse(xsrc.toText());
            meta = xd.getRoot();
            if (!"meta".equals(meta.localName)) {
                throw new Exception("Expected 'meta' element. Found: " + meta.localName);
            }
        }

        /*
         * check profile
         */
        Profile profile;
        // Without -lp a built-in profile is built whose matcher accepts every file and walks
        // directories recursively.
        if (lp == null) {
            // construct a default profile
            FileTask options = new AcceptAllMatcher(null);
            options.recursive = true;
            // -import-empty-folders is applied only to this built-in profile; a profile loaded
            // with -lp is used as loaded.
            options.skipped = importEmptyFolders;
            if (archiveLevel == -1) {
                profile = new Profile("all", null, options);
            }
            else {
                // The compression level from -archive is stored as the options' depth, and the
                // profile is named "archive" instead of "all".
                options.depth = archiveLevel;
                profile = new Profile("archive", null, options);
            }
        }
        else {
            // Loads the file whose existence was checked above.
            profile = Profile.load(lp);
        }

        /*
         * setup model traversal/profiling of files
         */
        FileSystemCompiler compiler = new FileSystemCompiler(file, profile, batchSize);
        // The compiler walks the file or directory with the chosen profile and takes the -ncsr
        // value as its batch size; the interval set here is the quiescence time in milliseconds.
        compiler.setPollInterval(qtime);

        /*
         * setup import settings for the importation
         */
        ImportSettings ipsettings = new ImportSettings();
        ipsettings.namespace = namespace;
        ipsettings.assetName = name;
        // meta may be null here when no tokens followed the file.
        ipsettings.setExtra(meta, false);
        // True makes the import abort on error; false continues.
        ipsettings.abortOnError = onCDNerror;
        // The field is typed HashMap, hence the cast; variables is either null or the HashMap
        // created above, so the cast cannot fail.
        ipsettings.properties = (HashMap<String, String>) variables;
        ipsettings.nodeName = taskName;
        ipsettings.removeAfter = removeAfter;
        ipsettings.batchSize = taskBatchSize;
        ipsettings.countBytes = taskCountFiles;
        ipsettings.reportUnits = taskReportBytes;
        ipsettings.analyze=analyze;

        // an explicit parent overrides -create-parent
        if (parent != null) {
            ipsettings.size = parent;
            createParent = false;
        }
        // Assigned after the override above, so a given -parent always leaves createParent false.
        ipsettings.createParent = createParent;
        ipsettings.description = parentName;
        ipsettings.name = parentNamespace;

        /*
         * create importer
         */
        AssetCompileTask ip = new AssetCompileTask(compiler, ipsettings);
        // The task both holds the compiler and is registered as its listener, so it receives the
        // compiler's events when the exporter runs it.
        compiler.addListener(ip);
        // collectResult mirrors -mode test; execute reads it back after the run to choose which
        // summary to print.
        ip.collectResult = test;
        // Log lines go to standard output, not to the PrintStream handed to execute; -verbose only
        // switches them on.
        ip.logStream = System.out;
        ip.logging = verbose;
        return ip;
    }

    /**
     * Parsing completes before anything reaches the exporter, so an invalid command line never
     * starts an import.
     */
    @Override
    public String execute(Shell shell, String execPath, String[] args, PrintStream out)
            throws ConstructMetadataException, ExTerminated, ExInvalidPathSyntax, ExNoRootNode, ExSyntaxError,
            ExInvalid, IOException, InterruptedException {
        AssetCompileTask ip;
        try {
            // parseArguments declares Throwable, which this method cannot declare directly.
            ip = parseArguments(args);
        }
        catch (Throwable t) {
            // sneakyThrow rethrows the caught throwable as is, so callers see the original
            // exception, such as the plain Exception built for a bad option, even though it is
            // absent from this method's throws clause.
            throw sneakyThrow(t);
        }
        // Runs the whole import through the exporter; the result is printed by string
        // concatenation, so any Object type works.
        Object nbOfAssets = env.execute(ip);
        // Test mode prints a single predicted count; live mode also prints the skipped and ignored
        // figures read from the task's counters after the run.
        if (ip.collectResult) {
            out.println("test: will import " + nbOfAssets + " file(s)");
        }
        else {
            out.println("live:\timported\t" + nbOfAssets + " file(s)\n\t\tskipped\t" + ip.skippedCount + " file(s)\n\t\tignored\t" + ip.fileCount + " file(s)\n");
        }
        // All output goes to the PrintStream; the return value is always null.
        return null;
    }

    // rethrows any throwable without wrapping it or declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the throwable is thrown unchanged. The
        // RuntimeException return type lets callers write "throw sneakyThrow(t)" so the compiler
        // sees that path end, though the method never returns normally.
        throw (T) thrown;
    }

}
