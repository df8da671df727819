/*
 * Turns the download shell command's arguments into an export run and carries it out against the
 * repository. parseArgs reads the options and the destination directory. It builds a profile,
 * either loaded from a local file or made from a single rule, plus an asset selection from a query
 * or a namespace and a TaskConfig. All of these are wrapped in an ExportRun. execute first hands
 * the run's selection to the exporter according to its concrete type, then executes the run itself
 * and prints a test or live summary to the given stream.
 */
package archive;

import arc.export.matching.ObjectRefCompiler;
import arc.file.matching.ConstructMetadata;
import arc.file.matching.FileSystemCompiler;
import arc.shell.Shell;
import arc.xml.XmlDoc;
import arc.xml.XmlDocMaker;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Command that exports one or more objects from the repository.
 *
 */
public final class DownloadCommand implements ShellCommand {
	/**
	 * Shared by both calls in execute: one call for the selection and one for the whole run.
	 */
	private final AssetExporter exporter;

	public DownloadCommand(AssetExporter exporter) {
		this.exporter = exporter;
	}

	@Override
	public final void printHelp(PrintStream pr) {
		// Only prints text. Every option listed here has a matching branch in parseArgs, which
		// sets the defaults described.
		pr.println("download: ");
		pr.println("\tsynopsis:");
		pr.println("\t\tExports one or more assets using a specified profile.");
		pr.println();
		pr.println("\tusage:");
		pr.println("\t\tdownload [<args>] < file> [<create-args>]");
		pr.println();
		pr.println("\targuments:");
		pr.println(
				"\t\t-lp <local profile>\n\t\t\t[optional] A local profile (ecp) containing a specification for the export.");
		pr.println(
				"\t\t-mode [test|live]\n\t\t\t[optional] Is this a test or a live export? Test export can be used to check whether a profile is correct. Defaults to 'live'.");
		pr.println(
				"\t\t-ncsr <nb>\n\t\t\t[optional] The number of concurrent server requests. A number in the range [1,infinity].\n\t\t\tDefaults to 1. Concurrent requests can increase performance as data is downloaded parallel to request processing.");
		pr.println(
				"\t\t-where <query>\n\t\t\t[optional] Query that will return the assets for export/download. Any query conforming to AQL is valid. Must be specified if 'namespace' argument is omitted.");
		pr.println(
				"\t\t-namespace <namespace>\n\t\t\t[optional] The asset namespace to export. Must be specified if 'where' argument is omitted");
		pr.println(
				"\t\t-onerror [abort|continue]\n\t\t\t[optional] If there is an export error, what should happen? Defaults to 'abort'.");
		pr.println(
				"\t\t-onlocalerror [abort|continue]\n\t\t\t[optional] If there is an error accessing or opening a local file (e.g. permissions, etc), what should happen? Defaults to 'abort'.");
		pr.println(
				"\t\t-task-name <task name>\n\t\t\t[optional] Specifies the custom name for the task that monitors the progress of the export. User may track the progress of the task by using server.task.named.describe :name <task name>.");
		pr.println(
				"\t\t-task-remove-after <hours>\n\t\t\t[optional] Used to specify how many hours after the export is complete do we want the monitoring task to be removed from the system. Defaults to '0' hours, i.e. now.");
		pr.println(
				"\t\t-task-batch-size <batch size>\n\t\t\t[optional] When used task that monitors the progress of the export will update the progress after 'task-batch-size' of work units were completed. Defaults to '100' work units.");
		pr.println(
				"\t\t-task-count-assets <true|false>\n\t\t\t[optional] Specifies if the assets should be counted before the export begins. This is used by task that tracks the progress of the export so that it can know total number of work units (file transfers). Defaults to 'false'.");
		pr.println(
				"\t\t-task-report-bytes <true|false>\n\t\t\t[optional] Specifies if the task should include bytes transferred as well when updating progress, not just assets transferred. If set to true, bytes transferred will be reported once every second. Defaults to 'false'.");
		pr.println(
				"\t\t-verbose [true|false]\n\t\t\t[optional] If set to true, will display those files being consumed. Defaults to false.");
		pr.println(
				"\t\t-export-empty-namespaces [true|false]\n\t\t\t[optional] Specifies whether or not to export empty namespaces. If set to true, folders will be created for empty namespaces. This only works in conjunction with -namespace argument. It will be ignored if either of -lp or -where arguments are provided. Defaults to false.");
		pr.println(
				"\t\t-folder-layout [none|collection]\n\t\t\t[optional] Specifies the folder layout for exported files. Ignored if '-lp' provided. Defaults to 'collection'.");
		pr.println(
				"\t\t-filename-collisions [skip|rename|overwrite]\n\t\t\t[optional] Specifies how to handle filename collisions. Ignored if '-lp' provided. Defaults to 'rename'.");
		pr.println(
				"\t\t-ns-parent-number\n\t\t\t[optional] When folder layout is set to 'collection' this argument specifies the number of colletion parents to include. Defaults to infinity, i.e. all parents.");
	}

	/**
	 * Parses the arguments and builds the profile, selection and task settings of the export.
	 * Options come first. The first argument not starting with '-' is taken as
	 * the destination, and parsing stops there, so any later arguments are not read.
	 */
	private static ExportRun parseArgs(String[] args)
			throws Throwable {
		// When local stays null, the profile is built from -archive, -folder-layout,
		// -filename-collisions and -ns-parent-number. When it is set, those options do not reach
		// the profile.
		File local = null;
		File destination = null;
		String namespace = null;
		String where = null;
		int ncsr = 1;
		// true means stop at the first error; -onerror sets the export flag and -onlocalerror
		// sets the local file flag.
		boolean onError = true; // ABORT
		boolean onLocalError = true; // ABORT
		boolean test = false;
		boolean verbose = false;
		// -1 means -archive was not given. A given level must lie in 0..9.
		int archive = -1;
		String taskName = null;
		int taskRemoveAfter = 0;
		boolean countAssets = false;
		boolean taskReportBytes = false;
		int taskBatchSize = 100;
		// Layout codes are 1 for none and 2 for collection. Collision codes are 0 skip, 1 rename
		// and 2 overwrite, matching the branches below.
		int layout = 2; // collection
		int collisionMode = 1; // rename
		// Only used when layout is 2, where it becomes the upper bound of the rule's IntRange.
		int nsParentDepth = Integer.MAX_VALUE;
		boolean emptyNamespaces = false;
		// Each option branch advances n once more to consume its value, and the loop's n++ then
		// moves to the next option. For example, with "-ncsr 4 out", n=0 matches -ncsr, n=1 reads
		// 4, and n=2 makes "out" the destination.
		int n = 0;
		// A null array skips parsing entirely and then fails at the missing destination check.
		if (args != null) {
			for (; n < args.length; n++) {
				String a = args[n];
				// Option names are compared ignoring case. The true/false and test/live values
				// below are compared case-sensitively, while abort/continue is not.
				if (a.charAt(0) != '-') {
					destination = new File(a);
					break;
				}
				// A non-numeric value and an out-of-range value both report the same [0..9]
				// message, so "-archive 12" and "-archive x" fail alike.
				if (a.equalsIgnoreCase("-archive")) {
					n++;
					if (n >= args.length)
						throw new Exception("Argument '-archive' requires the compression level.");
					try {
						archive = Integer.parseInt(args[n]);
					} catch (Throwable th) {
						throw new Exception("Argument -archive has invalid level. Expected integer in the range [0..9], found: " + args[n]);
					}
					if (archive < 0 || archive > 9)
						throw new Exception(
								"Argument -archive" + " has invalid level. Expected integer in the range [0..9], found: " + args[n]);
				} else if (a.equalsIgnoreCase("-lp")) {
					n++;
					if (n >= args.length)
						throw new Exception("Argument '-lp' requires the local profile file to be specified");
					local = new File(args[n]);
				} else if (a.equalsIgnoreCase("-namespace")) {
					n++;
					if (n >= args.length)
						throw new Exception("Argument '-namespace' requires the namespace to be specified");
					namespace = args[n];
				} else if (a.equalsIgnoreCase("-mode")) {
					n++;
					if (n >= args.length)
						throw new Exception("Argument '-mode' requires the mode to be specified");
					String tmp = args[n];
					if (tmp.equals("test"))
						test = true;
					else if (tmp.equals("live"))
						test = false;
					else
						throw new Exception("Argument '-mode' must specify test or live, found: " + tmp);
				} else if (a.equalsIgnoreCase("-verbose")) {
					n++;
					if (n >= args.length)
						throw new Exception("Argument '-verbose' requires true or false to be specified");
					String tmp = args[n];
					if (tmp.equals("true"))
						verbose = true;
					else if (tmp.equals("false"))
						verbose = false;
					else
						throw new Exception("Argument '-verbose' must specify true or false, found: " + tmp);
				} else if (a.equalsIgnoreCase("-ncsr")) {
					n++;
					if (n >= args.length)
						throw new Exception("Argument '-ncsr' requires the number to be specified");
					String tmp = args[n];
					try {
						// Any parse failure is reported as "not an integer". Zero and negative
						// values are then rejected, so the smallest accepted value is 1.
						ncsr = IntParser.parseInteger(tmp);
					} catch (Throwable th) {
						throw new Exception("Argument for '-ncsr' must be an integer. Found: " + tmp);
					}
					if (ncsr <= 0)
						throw new Exception("Argument for '-ncsr' must be an integer in the range [1,infinity]. Found: " + tmp);
				} else if (a.equalsIgnoreCase("-onerror")) {
					n++;
					if (n >= args.length)
						throw new Exception("Argument '-onerror' requires the action to be specified.");
					String tmp = args[n];
					if (tmp.equalsIgnoreCase("abort"))
						onError = true;
					else if (tmp.equalsIgnoreCase("continue"))
						onError = false;
					else
						throw new Exception("Argument for '-onerror' must be one of [abort,continue]. Found: " + tmp);
				} else if (a.equalsIgnoreCase("-onlocalerror")) {
					n++;
					if (n >= args.length)
						throw new Exception("Argument '-onlocalerror' requires the action to be specified.");
					String tmp = args[n];
					if (tmp.equalsIgnoreCase("abort"))
						onLocalError = true;
					else if (tmp.equalsIgnoreCase("continue"))
						onLocalError = false;
					else
						throw new Exception("Argument for '-onlocalerror' must be one of [abort,continue]. Found: " + tmp);
				} else if (a.equalsIgnoreCase("-task-name")) {
					n++;
					if (n >= args.length)
						throw new Exception("Argument '-task-name' requires value for the task name");
					taskName = args[n];
				} else if (a.equalsIgnoreCase("-task-remove-after")) {
					n++;
					if (n >= args.length)
						throw new Exception("Argument '-task-remove-after' requires time in hours");
					try {
						taskRemoveAfter = Integer.parseInt(args[n]);
					} catch (Throwable th) {
						throw new Exception(
								"Argument '-task-remove-after'" + " has invalid value. Expected integer in the range [0..], found: " + args[n]);
					}
					// Zero is accepted and is the default.
					if (taskRemoveAfter < 0)
						throw new Exception(
								"Argument '-task-removeAfter'" + " has invalid value. Expected integer in the range [0..], found: " + args[n]);
				} else if (a.equalsIgnoreCase("-task-batch-size")) {
					n++;
					if (n >= args.length)
						throw new Exception("Argument '-task-batch-size' requires an integer number to be specified");
					try {
						taskBatchSize = Integer.parseInt(args[n]);
					} catch (Throwable th) {
						throw new Exception(
								"Argument -task-batch-size" + " has invalid value. Expected integer in the range [0..], found: " + args[n]);
					}
					// Zero passes this check; only negative sizes are refused.
					if (taskBatchSize < 0)
						throw new Exception(
								"Argument -task-batch-size" + " has invalid value. Expected integer in the range [0..], found: " + args[n]);
				} else if (a.equalsIgnoreCase("-task-count-assets")) {
					n++;
					if (n >= args.length)
						throw new Exception("Argument '-task-count-assets' requires true or false to be specified");
					String tmp = args[n];
					if (tmp.equals("true"))
						countAssets = true;
					else if (tmp.equals("false"))
						countAssets = false;
					else
						throw new Exception("Argument '-task-count-assets' must specify true or false, found: " + tmp);
				} else if (a.equalsIgnoreCase("-task-report-bytes")) {
					n++;
					if (n >= args.length)
						throw new Exception("Argument '-task-report-bytes' requires true or false to be specified");
					String tmp = args[n];
					if (tmp.equals("true"))
						taskReportBytes = true;
					else if (tmp.equals("false"))
						taskReportBytes = false;
					else
						throw new Exception("Argument '-task-report-bytes' must specify true or false, found: " + tmp);
				} else if (a.equalsIgnoreCase("-export-empty-namespaces")) {
					n++;
					if (n >= args.length)
						throw new Exception("Argument '-export-empty-namespaces' requires true or false to be specified");
					String tmp = args[n];
					if (tmp.equals("true"))
						emptyNamespaces = true;
					else if (tmp.equals("false"))
						emptyNamespaces = false;
					else
						throw new Exception("Argument '-export-empty-namespaces' must specify true or false, found: " + tmp);
				} else if (a.equalsIgnoreCase("-where")) {
					n++;
					if (n >= args.length)
						throw new Exception("Argument '-where' requires the query to be specified");
					where = args[n];
				} else if (a.equalsIgnoreCase("-folder-layout")) {
					n++;
					if (n >= args.length)
						throw new Exception("Argument '-folder-layout' requires the 'none' or 'collection' to be specified");
					String layoutStr = args[n];
					if (Util.matches(layoutStr, "none"))
						layout = 1;
					else if (Util.matches(layoutStr, "collection"))
						layout = 2;
					else
						throw new Exception("Argument '-folder-layout' has invalid value. Expected 'none' or 'collection', found: " + layoutStr);
				} else if (a.equalsIgnoreCase("-filename-collisions")) {
					n++;
					if (n >= args.length)
						throw new Exception("Argument '-filename-collisions' requires the 'skip', 'rename' or 'overwrite' to be specified");
					String collisionsStr = args[n];
					if (Util.matches(collisionsStr, "skip"))
						collisionMode = 0;
					else if (Util.matches(collisionsStr, "rename"))
						collisionMode = 1;
					else if (Util.matches(collisionsStr, "overwrite"))
						collisionMode = 2;
					else
						throw new Exception(
								"Argument '-filename-collisions' has invalid value. Expected 'skip', 'rename' or 'overwrite', found: " + collisionsStr);
				} else if (a.equalsIgnoreCase("-ns-parent-number")) {
					n++;
					if (n >= args.length)
						throw new Exception("Argument '-ns-parent-number' requires an integer number to be specified");
					try {
						nsParentDepth = Integer.parseInt(args[n]);
					} catch (Throwable th) {
						throw new Exception(
								"Argument -ns-parent-number" + " has invalid value. Expected integer in the range [0..], found: " + args[n]);
					}
					// Zero is accepted. Without this option the depth stays at Integer.MAX_VALUE.
					if (nsParentDepth < 0)
						throw new Exception(
								"Argument -ns-parent-number" + " has invalid value. Expected integer in the range [0..], found: " + args[n]);
				} else
					throw new Exception("Invalid argument '" + a + "'");
			}
		}
		// Also reached when every argument starts with '-'.
		if (destination == null)
			throw new Exception("Missing mandatory file or directory argument");
		if (local != null) {
			// The archive level only goes into the built-in rule, so it cannot be combined with a
			// loaded profile.
			if (archive != -1)
				throw new Exception("-archive can not be used when specifying a profile");
			if (!local.exists())
				throw new Exception("Local profile not found: " + local);
		}
		// Only an existing regular file is refused. A path that does not exist yet passes.
		if (destination.exists() && destination.isFile())
			throw new Exception("Download destination must be directory: " + destination);
		ExportProfile ep;
		if (local == null) {
			// The profile key is "all" unless an archive level was given. In that case it becomes
			// "archive" and the level is stored in r.depth.
			String key = "all";
			AlwaysTrueRule r = new AlwaysTrueRule(null);
			r.enabled = true;
			// With layout 1 (none) the rule's range is left unset, so -ns-parent-number has no
			// effect.
			if (layout == 2)
				r.range = new IntRange(layout, nsParentDepth);
			// The collision code goes straight into r.count, for example 2 for overwrite.
			r.count = collisionMode;
			if (archive != -1) {
				key = "archive";
				r.depth = archive;
			}
			ep = new ExportProfile(key, null, r);
		} else
			ep = ExportProfile.load(local);
		Entry args2;
		AssetSelection selection;
		// This branch needs all three conditions: empty namespaces requested, no -lp, and a blank
		// -where. Any other combination falls through to the query branch.
		if (emptyNamespaces && local == null && Util.isBlank(where)) {
			/* Empty namespaces are exported only from the namespace argument */
			if (!Util.hasText(namespace))
				/* Only namespace argument is currently supported */
				throw new Exception("'namespace' must be specified" +
									" when -export-empty-namespaces argument is set to true");
			// The entry's name is the last path segment, and its key keeps the full namespace. For
			// "/a/b", split gives ["", "a", "b"], so the name is "b". For "a/b/", trailing empty
			// strings are dropped and the name is still "b".
			String[] parts = namespace.split("/");
			args2 = new Entry(parts[parts.length - 1], true);
			args2.key = namespace;
			selection = new AssetIterator(args2);
		} else {
			// ignoredArgs collects the options that cause -export-empty-namespaces to be ignored.
			// -where takes precedence over -namespace when both are given.
			StringBuilder ignoredArgs = new StringBuilder();
			String q;
			if (Util.hasText(where)) {
				q = where;
				ignoredArgs.append("-where,");
			} else if (Util.hasText(namespace)) {
				// The namespace is escaped, as it is placed inside a quoted literal.
				q = "namespace>='" + Util.escape(namespace) + "'";
			} else
				throw new Exception("Either 'where' or 'namespace' arguments must be specified");
			// For example, with -where and -lp together the warning lists "-where,-lp". With only
			// -lp it lists "-lp".
			if (emptyNamespaces) {
				if (local != null)
					ignoredArgs.append("-lp");
				System.out.println("WARNING: -export-empty-namespaces is ignored because following argument(s) was/were used: " + ignoredArgs.toString());
			}
			args2 = new Entry(q);
			selection = new QuerySelection(args2);
		}


		// The compiler receives the same Entry that the selection wraps, together with the profile
		// and the concurrent request count.
		ObjectRefCompiler c = new ObjectRefCompiler(args2, ep, ncsr);
		// Each parsed task option is copied into its TaskConfig field. The destination directory
		// also travels here as tc.file.
		TaskConfig tc = new TaskConfig();
		tc.abortOnError = onError;
		tc.abortOnLocalError = onLocalError;
		tc.exportMode = taskName;
		tc.removeAfter = taskRemoveAfter;
		tc.threshold = taskBatchSize;
		tc.limitEnabled = countAssets;
		tc.file = destination;
		tc.trackUnits = taskReportBytes;
		ExportRun run = new ExportRun(c, tc, selection);
		// Test mode is stored as the run's reuse flag. execute reads it back with getReuse to
		// choose which summary to print.
		run.setReuse(test);
		// Verbose tracing always goes to System.out, not to the stream passed to execute.
		run.setTracing(verbose, System.out);
		return run;
	}

	@Override
	public final String execute(Shell sh, String service, String[] args, PrintStream out)
			throws ConstructMetadata.ConstructMetadataException, FileSystemCompiler.ExTerminated, XmlDoc.ExInvalidPathSyntax, XmlDocMaker.ExNoRootNode,
			ExSyntaxError, XPath.ExInvalid, IOException, InterruptedException {
		ExportRun run;
		try {
			// Anything parseArgs throws is rethrown unchanged, so a bad argument reaches the shell
			// as the original Exception with its message.
			run = parseArgs(args);
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
		// Only QuerySelection and AssetIterator get the preliminary exporter call. A null or other
		// selection goes straight to running the export.
		AssetSelection selection = run.getCursor();
		if (selection != null) {
			if (selection instanceof QuerySelection)
				exporter.execute((QuerySelection) selection);
			else if (selection instanceof AssetIterator)
				exporter.execute((AssetIterator) selection);
		}
		// The returned value is printed as is: as the number that would be downloaded in test
		// mode, or as the downloaded count in live mode.
		Object txd = exporter.execute(run);
		if (run.getReuse())
			out.println("test: will download " + txd + " asset(s)");
		else
			out.println(
					"live:\tdownloaded\t" + txd + " asset(s)\n" + "\t\tskipped\t\t" + run.getStepCount() + " asset(s)\n"
					+ "\t\tignored\t\t" + run.getCallCount() + " asset(s)\n");
		// All output goes to out, so nothing is returned to the shell.
		return null;
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased, so the original object is thrown. The RuntimeException return
		// type lets callers write "throw sneakyThrow(e)" as a terminating statement.
		throw (T) thrown;
	}
}
