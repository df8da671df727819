/*
 * Runs a command-line tool that either splits one file into parts of at most a maximum size or
 * joins the parts that share a base name. main declares the switches, options and arguments,
 * parses them, then picks the destination directory. It then hands the work to Util.split or
 * Util.join, depending on the mode. Results and errors go to standard output, and every failure
 * exits with status 1. The constructor only stores name, path and size, and main never calls it.
 */
package archive;

import arc.utils.CommandLineArguments;

import java.io.File;

/**
 * Implements a command line driver for the file<br/>
 * splitter (and joiner).
 */
public class FileSplitter {

    /** Base file name. */
    String name;

    /** Base path. */
    String path;

    /** Split size. */
    long size;

    /** Creates a splitter for the given base name, path and split size. */
    public FileSplitter(final long ignored, final String name, final String path,
                        final long size) {
        // The first constructor argument is discarded; only the base name, path and split size are
        // kept.
        this.name = name;
        this.path = path;
        this.size = size;
    }

    /**
     * Main entry point: Getting a splitter engine up and running.
     *
     * @param args The command line arguments.
     */
    public static void main(final String[] args) {
        final CommandLineArguments arguments = new CommandLineArguments();
        arguments.addSwitch("help", "Display command help");
        arguments.addOption("mode",
                            new ChoiceOption(new String[]{"split", "join"}),
                            "Split the specified file, "
                            + "or join all files with the given base-name.",
                            true);
        arguments.addOption("max-size", DataSizeType.INSTANCE,
                            "The maximum size of each sub-file. "
                            + "If not specified, defaults to 2GB", false);
        arguments.addArgument("src", "Source file (or base-file name)");
        arguments.addArgument("dst",
                              "Destination directory "
                              + "for the output. If not specified, then created "
                              + "in the same directory.");
        // src is required and dst is optional, so one or two positional arguments are accepted.
        arguments.setArgumentCount(1, 2);

        try {
            arguments.parse(args);
            // Asking for help prints usage and exits with status 1, the same status as an error.
            if (arguments.hasSwitch("help")) {
                printUsage(arguments);
                System.exit(1);
            }

            final String src = arguments.getArgument(0);
            final File source = new File(src), destination;
            // Without dst, output goes to the source's parent directory; for a bare name such as
            // "data.bin", getParentFile returns null.
            if (Util.size(arguments.positionalArguments) > 1) {
                destination = new File(arguments.getArgument(1));
            } else {
                destination = source.getParentFile();
            }

            final String mode = arguments.getOption("mode");
            if (mode.equalsIgnoreCase("split")) {
                if (!source.exists()) {
                    System.out.println("File not found: " + source);
                    System.exit(1);
                }
                // "2GB" is the default, and the raw option string ss is echoed back in the
                // too-small message.
                final String ss = arguments.getOption("max-size", "2GB");
                final long splitSize = DataSizes.parseSize(ss);
                final long size = source.length();
                // Only a file strictly smaller than the split size is skipped, with exit status 0;
                // a 1GB file under the 2GB default exits here, while a file of exactly 2GB is
                // still split.
                if (size < splitSize) {
                    System.out.println("File is smaller ("
                                       + DataSizes.formatBytes(size)
                                       + ") than the maximum requested size ("
                                       + ss + ") - will not split");
                    System.exit(0);
                }
                final long got = Util.split(source, destination, splitSize);
                System.out.println("Completed: split into " + got + " parts");
            } else if (mode.equalsIgnoreCase("join")) {
                final long got = Util.join(source, destination);
                // A count of zero means no part matched the base name, which is treated as a
                // failure.
                if (got == 0) {
                    System.out.println("No matching parts found for: " + source);
                    System.exit(1);
                }
                System.out.println("Completed: joined " + got + " parts");
            } else {
                // An unrecognized mode only prints a message, and main then returns without
                // calling System.exit.
                System.out.println("Invalid mode: " + mode);
            }
        } catch (final CommandLineArguments.ExSyntax syntax) {
            // A syntax error prints its message, a blank line and the usage, then exits 1; any
            // other Throwable prints its stack trace and exits 1.
            System.out.println(syntax.getMessage());
            System.out.println();
            printUsage(arguments);
            System.exit(1);
        } catch (final Throwable e) {
            e.printStackTrace();
            System.exit(1);
        }
    }

    /**
     * Displays a usage listing of the command line options and arguments.
     *
     * @param args CommandLineArguments instance to print the usage
     *             info with.
     */
    public static void printUsage(final CommandLineArguments args) {
        // Usage is listed under the command name "fsplit".
        args.printUsage("fsplit", System.out);
    }

}
