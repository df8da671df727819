/*
 * Presents a zip entry and its data stream as a Resource, and provides a command-line copy tool in
 * main. main parses switches and options, then repeats the copy count times. It uses native file
 * I/O through FileCopier when that is requested, the library is available and both paths are
 * files; otherwise it copies with streams from SourceFactory, optionally through a checksum
 * wrapper. After each copy it prints the checksum and, in verbose mode, the buffer settings,
 * elapsed time, length and transfer rate.
 */
package archive;

import arc.file.NativeFileIo;
import arc.streams.StreamCopy;
import arc.utils.CommandLineArguments;

import java.io.File;
import java.io.OutputStream;
import java.util.zip.ZipEntry;

public class FileCopy implements Resource {
    /**
     * The entry supplies the name, size and directory flag; the stream supplies the content.
     */
    private ZipEntry entry;
    private MetaInputStream stream;

    public FileCopy(ZipEntry zipEntry, MetaInputStream dataSource) {
        this.entry = zipEntry;
        this.stream = dataSource;
    }

    @Override
    public final boolean isEmpty() {
        // A directory entry counts as empty.
        return this.entry.isDirectory();
    }

    @Override
    public final String getName() {
        return this.entry.getName();
    }

    @Override
    public final String getLabel() {
        return null;
    }

    @Override
    public final long getSize() {
        return this.entry.getSize();
    }

    @Override
    public final MetaInputStream open() {
        // Returns the stream given to the constructor, not a new one on each call.
        return this.stream;
    }

    public static void main(String[] args) {
        ElapsedTimer elapsedTimer = null;
        CommandLineArguments commandLineArguments = new CommandLineArguments();
        commandLineArguments.setHelpSwitch("help", "Display command help");
        commandLineArguments.addSwitch("v", "Display transfer information");
        commandLineArguments.addSwitch("vv", "Display processing information");
        commandLineArguments.addSwitch("checksum", "Compute checksum (CRC32). By default no checksum generated.");
        commandLineArguments.addSwitch("db", "Double buffered. If defaults to single buffered.");
        commandLineArguments.addSwitch("datasync", "Force output data to stable storage.");
        commandLineArguments.addSwitch("native", "If available, use native I/O to perform (file) copy.");
        commandLineArguments.addOption("bsize", IntParser.INTEGER, "Buffer size in bytes. If not specified, defaults to 4096. If specified, will be mapped to one of the available buffer sizes.", false);
        commandLineArguments.addOption("count", IntParser.INTEGER, "Number of times to copy/re-copy. Defaults to 1.", false);
        commandLineArguments.addArgument("src", "Source file");
        commandLineArguments.addArgument("dst", "Destination file");
        try {
            commandLineArguments.parse(args);
            // Asking for help exits with status 1 before any copy starts.
            if (commandLineArguments.hasSwitch("help")) {
                printHelp(commandLineArguments);
                System.exit(1);
            }
            // Defaults apply when an option is absent: a 4096-byte buffer and one copy.
            int bufferSize = commandLineArguments.getInteger("bsize", 4096);
            int count = commandLineArguments.getInteger("count", 1);
            boolean doubleBuffered = commandLineArguments.hasSwitch("db");
            boolean checksum = commandLineArguments.hasSwitch("checksum");
            // vv shows the transfer information of v as well.
            boolean verbose = commandLineArguments.hasSwitch("v") || commandLineArguments.hasSwitch("vv");
            boolean veryVerbose = commandLineArguments.hasSwitch("vv");
            boolean dataSync = commandLineArguments.hasSwitch("datasync");
            boolean osync = commandLineArguments.hasSwitch("osync");
            boolean useNative = commandLineArguments.hasSwitch("native");
            String src = commandLineArguments.getArgument(0);
            String dst = commandLineArguments.getArgument(1);
            StreamOptions streamOptions = new StreamOptions();
            streamOptions.bufferSize = bufferSize;
            streamOptions.closeOnEnd = doubleBuffered;
            streamOptions.markPos = 0;
            // Stays -1 until one of the copy paths sets it from the source.
            long length = -1;
            if (verbose) {
                // StreamCopy maps the requested size to one of its fixed sizes; the note is
                // printed only when the two differ.
                int mappedSize = StreamCopy.bufferSizeFor(bufferSize);
                if (mappedSize != bufferSize) {
                    System.out.print("Note: specified buffer size " + bufferSize + " byte(s) has been mapped to " + mappedSize + " bytes. Available sizes are: [");
                    // The sizes are printed from the last array element back to the first,
                    // separated by commas.
                    for (int index = StreamCopy.bufferSizes.length - 1; index >= 0; index--) {
                        if (index != StreamCopy.bufferSizes.length - 1) {
                            System.out.print(", ");
                        }
                        System.out.print(StreamCopy.bufferSizes[index]);
                    }
                    System.out.println("]");
                    System.out.println();
                }
            }
            if (osync) {
                // A static call that sets sync mode on RandomAccessFileOutputStream before any
                // output is opened.
                RandomAccessFileOutputStream.setSyncMode(true);
            }
            if (useNative) {
                // If the library is missing, the flag is cleared once here, so every iteration
                // uses streams.
                if (NativeFileIo.isAvailable()) {
                    if (verbose) {
                        System.out.println("Using native I/O");
                    }
                } else {
                    if (verbose) {
                        System.out.println("Cannot use native I/O. Could not find native I/O library: arcfileio");
                    }
                    useNative = false;
                }
            }
            // Declared outside the loop; with checksum on, each iteration replaces it with that
            // copy's result.
            Crc32Checksum crc32Checksum = null;
            for (int i = 0; i < count; i++) {
                // Stays true unless the native copy below completes, which sends this iteration to
                // the stream path.
                boolean copyWithStreams = true;
                if (useNative) {
                    File srcFile = SourceFactory.toFile(src);
                    File dstFile = SourceFactory.toFile(dst);
                    // A null from toFile for either path sends this iteration to the stream path.
                    if (srcFile == null || dstFile == null) {
                        if (verbose) {
                            System.out.println("Native I/O is only possible with files. Using non-native I/O.");
                        }
                    } else {
                        length = srcFile.length();
                        if (verbose) {
                            // The timer is created only in verbose mode; whether it exists later
                            // decides whether timing is printed.
                            elapsedTimer = new ElapsedTimer();
                            elapsedTimer.startTime = Time.currentTimeMillis();
                        }
                        // 438 is file mode 0666
                        Long copiedChecksum = FileCopier.copyFile(srcFile, dstFile, 438, bufferSize, dataSync, checksum, null);
                        // The native copy returns the CRC it computed. Wrapping it in a
                        // fixed-value Crc32Checksum lets the printing below treat both paths
                        // alike.
                        if (checksum) {
                            crc32Checksum = new Crc32Checksum(copiedChecksum.longValue());
                        }
                        copyWithStreams = false;
                    }
                }
                if (copyWithStreams) {
                    MetaInputStream source = SourceFactory.openResource(src);
                    try {
                        // length comes from the source and is also passed to StreamCopy.copy as
                        // the number of bytes to copy.
                        length = source.totalLength();
                        OutputStream output = SourceFactory.openOutput(dst);
                        try {
                            OutputStream out = output;
                            if (checksum) {
                                crc32Checksum = new Crc32Checksum();
                                // With checksum on, writes go through a wrapper tied to a fresh
                                // Crc32Checksum for this iteration.
                                out = new ChecksumOutputStream(output, crc32Checksum);
                            }
                            if (verbose) {
                                elapsedTimer = new ElapsedTimer();
                                elapsedTimer.startTime = Time.currentTimeMillis();
                            }
                            // veryVerbose implies verbose, so elapsedTimer has been set by this
                            // point.
                            if (veryVerbose) {
                                System.out.println("Copying..: " + elapsedTimer.elapsed());
                            }
                            StreamCopy.copy(source, out, length, streamOptions);
                            if (veryVerbose) {
                                System.out.println("Completed: " + elapsedTimer.elapsed());
                            }
                            // Flush and the optional sync act on the underlying output, not the
                            // checksum wrapper.
                            output.flush();
                            if (veryVerbose) {
                                System.out.println("Flushed: " + elapsedTimer.elapsed());
                            }
                            if (dataSync) {
                                // Only a random-access file output can be synced; other outputs
                                // skip the sync without notice.
                                if (output instanceof RandomAccessFileOutputStream) {
                                    ((RandomAccessFileOutputStream) output).sync(false);
                                }
                                if (veryVerbose) {
                                    System.out.println("Data sync: " + elapsedTimer.elapsed());
                                }
                            }
                        } finally {
                            // The output is closed before the source, and each close runs even if
                            // copying throws.
                            output.close();
                        }
                        if (veryVerbose) {
                            System.out.println("Closed Output: " + elapsedTimer.elapsed());
                        }
                    } finally {
                        source.close();
                    }
                }
                TimeSpan timeSpan = null;
                // Timing is reported only when a timer was started, which happens only in verbose
                // mode.
                if (elapsedTimer != null) {
                    timeSpan = elapsedTimer.elapsed();
                }
                if (crc32Checksum != null) {
                    // Printed as upper-case hex, e.g. 3610a686 becomes 3610A686.
                    System.out.println("Check sum: " + Long.toHexString(crc32Checksum.getChecksum()).toUpperCase());
                    System.out.println();
                }
                if (timeSpan != null) {
                    System.out.println("Buffer size:      " + StreamCopy.bufferSizeFor(bufferSize));
                    System.out.println("Double buffered:  " + doubleBuffered);
                    System.out.println("Force to storage: " + dataSync);
                    System.out.println();
                    System.out.println("Total time:       " + timeSpan);
                    System.out.println("Length:           " + length + " byte(s)");
                    System.out.println("Length:           " + DataSizes.formatBytes(length));
                    System.out.println();
                    // Both rate strings below are derived from the same length and elapsed
                    // seconds.
                    double totalSeconds = timeSpan.totalSeconds();
                    System.out.println("Rate:             " + DataSizes.ratio(length, totalSeconds) + " " + DataSizes.formatRate(length, totalSeconds));
                }
            }
        } catch (CommandLineArguments.ExSyntax e) {
            // A syntax error prints its message and the usage, then exits with status 1.
            System.out.println(e.getMessage());
            System.out.println();
            printHelp(commandLineArguments);
            System.exit(1);
        } catch (Throwable th) {
            // Any other failure prints the stack trace and exits with status 1.
            th.printStackTrace();
            System.exit(1);
        }
    }

    public static void printHelp(CommandLineArguments commandLineArguments) {
        commandLineArguments.printUsage("copy", System.out);
    }

}
