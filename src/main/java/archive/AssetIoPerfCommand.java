/*
 * Implements the "asset-io-perf" shell command, which measures how fast this client can create and
 * read assets on the server. createOptions builds one option schema that both printHelp and
 * execute use. execute parses the arguments and rejects a store given together with a store
 * policy. It can first run a DestroyAssetsTask to empty the namespace, then runs an
 * AssetWriteTest, an AssetReadTest or both through the AssetExporter, printing each test's
 * results. The order is fixed: reset, then write, then read. So in write+read mode the read pass
 * queries a namespace that already holds the newly created assets.
 */
package archive;

import arc.shell.Shell;
import arc.utils.CommandLineArguments;

import java.io.PrintStream;

public final class AssetIoPerfCommand implements ShellCommand {

    private final AssetExporter env;

    public AssetIoPerfCommand(AssetExporter env) {
        this.env = env;
    }

    /**
     * A new schema is built on every call, so printHelp and each execute start from an unparsed
     * instance.
     */
    private static CommandLineArguments createOptions() {
        CommandLineArguments opts = new CommandLineArguments();

        opts.usage = "Performs I/O performance tests creating assets from this client to the server.";
        opts.addSwitch("reset", "Remove all existing assets from the namespace before creating new ones.");
        // mode is the only option passed true as the last argument. execute calls
        // mode.equalsIgnoreCase with no null check, so it depends on parse rejecting a missing
        // mode.
        opts.addOption(
                "mode",
                new ChoiceOption(new String[] { "read", "write", "write+read" }),
                "The I/O mode to use. "
                + "'read' will read all the existing assets, 'write' will create new ones without reading, "
                + "'write+read' will create all then read all.", true);
        opts.addOption(
                "store",
                StringType.INSTANCE,
                "The data store to use. If not specified, default to the namespace store. "
                + "Do not specify both 'store' and 'store-policy'.", false);
        opts.addOption(
                "store-policy",
                StringType.INSTANCE,
                "The data store policy to use. If not specified, default to the namespace store. "
                + "Do not specify both 'store' and 'store-policy'.", false);
        opts.addOption("nb", LongParser.INSTANCE, "Number to create. defaults to 1.", false);
        opts.addOption("nbt", IntParser.INTEGER, "Number of threads. Defaults to 1.", false);
        opts.addOption("gen-csum", BooleanType.INSTANCE, "Generate checksums for the assets. Defaults to true.", false);
        opts.addArgument("namespace", "The namespace in which to create the assets.");
        opts.addArgument("size", "Size of asset content to create (may be expressed as <size><unit>, "
                + "where <unit> is one of [B,KB,MB,GB,TB,EB]).");
        // Exactly two positional arguments are accepted: the namespace and the size.
        opts.setArgumentCount(2, 2);

        return opts;
    }

    @Override
    public final void printHelp(PrintStream out) {
        CommandLineArguments opts = createOptions();
        opts.printUsage("asset-io-perf", out);
    }

    /**
     * asset-io-perf [-mode (read|write|write+read)] [-store|-store-policy] [-nb
     * <number to create>] [-nbt <number of threads>] <namespace>
     * <size>
     */
    @Override
    public final String execute(Shell context, String cmdName, String[] args, PrintStream out) {
        try {
            CommandLineArguments opts = createOptions();
            opts.parse(args);

            String mode = opts.getOption("mode", null);
            String store = opts.getOption("store", null);
            String storePolicy = opts.getOption("store-policy", null);
            // Both options are checked with hasText, so an empty value counts as not given.
            if (Util.hasText(store) && Util.hasText(storePolicy)) {
                throw new Exception("Specify one of 'store' or 'store-policy' but not both.");
            }

            // With neither option given, a single thread creates or reads a single asset.
            int assetsPerThread = opts.getInteger("nb", 1);
            int requestedThreads = opts.getInteger("nbt", 1);
            String genChecksumStr = opts.getOption("gen-csum");
            // When gen-csum is absent, checksums are generated; only an explicit false turns them
            // off.
            boolean genChecksums = genChecksumStr == null ? true : BooleanType
                    .parseBoolean(genChecksumStr);

            String namespace = opts.getArgument(0);
            // Turns a value such as "10MB" into a byte count.
            long bytesPerAsset = DataSizes.parseSize(opts.getArgument(1));

            // The reset runs before either test, so a write-only run starts from an empty
            // namespace.
            if (opts.hasSwitch("reset")) {
                PerfTask resetTest = new DestroyAssetsTask(namespace);
                this.env.execute(resetTest);
            }

            // The match ignores case, and "write+read" satisfies both this test and the read test
            // below.
            if (mode.equalsIgnoreCase("write") || mode.equalsIgnoreCase("write+read")) {
                AssetWriteTest write = new AssetWriteTest(namespace, store, storePolicy, assetsPerThread, bytesPerAsset,
                        genChecksums, requestedThreads);
                this.env.execute(write);
                write.printResults(out);
            }

            if (mode.equalsIgnoreCase("read") || mode.equalsIgnoreCase("write+read")) {
                AssetReadTest read = new AssetReadTest(namespace, assetsPerThread,
                        requestedThreads);
                this.env.execute(read);
                read.printResults(out);
            }

            // The results go only to out, so the shell gets no result value.
            return null;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
