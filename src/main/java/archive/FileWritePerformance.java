/*
 * Benchmarks block writes into a temporary file created in a destination directory. runBenchmark
 * parses the options, then writes nb-blocks identical blocks through a FileChannel at positions
 * that advance by block-size times block-spacing and wrap to zero past max-file-size. It can also
 * force data to disk every N blocks, either directly or through a ForcedChannel queue. It then
 * prints write, sync and overall statistics, shuts down the force queue, closes and deletes the
 * file. The listener methods on the instance do no work, and runBenchmark creates no instance.
 */
package archive;

import arc.utils.CommandLineArguments;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Arrays;

/**
 * Program that measures block write (and optional sync) performance in a
 * destination directory and prints the statistics.
 */
public class FileWritePerformance implements TransferProgressListener {

  /**
   * Environment given to the constructor; only checkpoint reads it, into a local.
   */
  private Environment target;

  FileWritePerformance(Environment root) {

    this.target = root;
  }

  // ///////////////////////////////////////////////////////////////////////
  // TransferProgressListener
  // ///////////////////////////////////////////////////////////////////////

  @Override
  public final boolean isCancelled() {

    // Never reports cancellation, so a transfer watching this listener is never stopped by it.
    return false;
  }

  @Override
  public final void progress(int percent, long totalCopied) {

  }

  @Override
  public final void finish() {

  }

  @Override
  public final void checkpoint(long bytesLeft) {

    Environment t = target;
  }

  // ///////////////////////////////////////////////////////////////////////
  // MAIN
  // ///////////////////////////////////////////////////////////////////////

  public static void runBenchmark(String[] args) {

    CommandLineArguments cl = new CommandLineArguments();
    cl.setHelpSwitch("help", "Display command help");
    cl.addSwitch("fsync", "Synchronize after writes");
    cl.addSwitch("fdatasync", "Synchronize (data only) after writes");
    cl.addSwitch("async-sync",
        "Request asynchronous synchronisation after each write.");
    cl.addOption("block-size", IntParser.POSITIVE,
        "The I/O block size. Defaults to 512.");
    cl
        .addOption(
            "block-spacing",
            IntParser.INTEGER,
            "The number of blocks (spacing) between each block written.");
    cl.addOption("nb-blocks", IntParser.POSITIVE,
        "Number of blocks to perform I/O");
    cl
        .addOption(
            "nb-blocks-before-sync",
            IntParser.POSITIVE,
            "If synchronizing, then then number of writes/blocks to perform before synchronizing.");
    cl.addOption("max-file-size", LongParser.INSTANCE,
        "Maximum file size before wrapping to beginning. Not set by default.");
    cl.addArgument("dst",
        "The destination directory where the test is to be performed.");

    // A parse error is caught below as ExSyntax, which prints the message and usage; any other
    // failure prints a stack trace. Both exit with status 1.
    try {

      //
      // Parse
      //
      cl.parse(args);

      //
      // Check for help, if requested, print usage and exit.
      //
      if (cl.hasSwitch("help")) {
        printHelp(cl);
        // Exits with status 1 even when help was asked for, before any file is created.
        System.exit(1);
      }

      // Defaults are 512-byte blocks, contiguous spacing, a single block, a sync after every
      // block, and a wrap limit of Long.MAX_VALUE.
      final int blockSize = cl.getInteger("block-size", 512);
      final int dist = cl.getInteger("block-spacing", 1);
      final int nblocks = cl.getInteger("nb-blocks", 1);
      final int blocksBeforeSync = cl.getInteger("nb-blocks-before-sync", 1);
      final long maxFileSize = cl.getLong("max-file-size", Long.MAX_VALUE);
      final boolean fsync = cl.hasSwitch("fsync");
      // If both fsync and fdatasync are given, fsync wins, because force(true) is checked first.
      final boolean fdatasync = cl.hasSwitch("fdatasync");
      final boolean asyncSync = cl.hasSwitch("async-sync");

      final String dstPath = cl.getArgument(0);

      //
      // Process
      //
      File dst = new File(dstPath);
      if (!dst.exists()) {
        throw new Exception("Destination directory does not exist: " + dst);
      }

      // create temporary file in destination directory
      File tf = File.createTempFile("performance", ".dat", dst);

      // The nested finally blocks close the file before the temporary file is deleted, whether the
      // run succeeds or fails.
      try {

        RandomAccessFile raf = new RandomAccessFile(tf, "rw");
        try {
          FileChannel fc = raf.getChannel();

          //
          // For asynchronous write, force autonomously.
          //
          ForcedChannel fch = null;
          // With async-sync, each sync point enqueues on a ForcedChannel built with the fsync flag
          // instead of calling force directly.
          if (asyncSync) {
            fch = new ForcedChannel(fc, 0, fsync);
          }

          //
          // Allocate a buffer
          //
          byte[] buffer;
          {
            // Every block holds the same bytes, all set to 1.
            buffer = new byte[blockSize];
            Arrays.fill(buffer, (byte) 1);
          }
          ByteBuffer bbuffer = ByteBuffer.wrap(buffer);

          //
          // Setup counters
          //
          long nanoWriteDuration = 0;
          long nanoSyncDuration = 0;

          long nwrite = 0;
          long writeBytes = 0;

          long nsync = 0;
          long syncBytes = 0;

          long start = System.nanoTime();

          long numBlocksPendingSync = 0;
          long pos = 0;
          for (int b = 0; b < nblocks; b++) {

            // Each write moves the buffer position to its limit, so the buffer is rewound here;
            // without this, later writes would write nothing.
            bbuffer.position(0);
            // Only the write call is timed here, apart from the overall wall-clock time measured
            // from start.
            long s = Time.nanoTime();
            fc.write(bbuffer, pos);
            nanoWriteDuration += (Time.nanoTime() - s);
            nwrite++;
            writeBytes += buffer.length;
            if (fsync || fdatasync) {
              numBlocksPendingSync++;
              // Example: with nb-blocks-before-sync 4 and 10 blocks, syncs happen after blocks 4
              // and 8, and 2 blocks stay pending for the final sync.
              if (numBlocksPendingSync == blocksBeforeSync) {
                s = Time.nanoTime();
                if (fch == null) {
                  if (fsync) {
                    fc.force(true);
                  } else if (fdatasync) {
                    fc.force(false);
                  }
                } else {
                  // In async mode, the sync time recorded here covers only the enqueue call.
                  fch.enqueue();
                }
                nanoSyncDuration += (Time.nanoTime() - s);
                nsync++;
                // Counts the bytes covered by this sync, which are all the blocks written since
                // the previous one.
                syncBytes += numBlocksPendingSync * buffer.length;
                numBlocksPendingSync = 0;
              }
            }

            //
            // Wrap-around
            //
            pos += blockSize * dist;
            // The position advances by block-size times block-spacing. Example: 512-byte blocks
            // with spacing 1 and max-file-size 1024 write at 0, 512 and 1024; then 1536 exceeds
            // 1024 and wraps to 0. Spacing 0 rewrites offset 0 each time.
            if (pos > maxFileSize) {
              pos = 0;
            }
          }

          //
          // Ensure we have synced, at least in the synchronous case.
          //
          long nsyncActual;
          // Synchronous mode flushes any leftover pending blocks as one extra sync. Async mode
          // instead times fch.force() and uses its returned count as the number of syncs issued.
          if (fch == null) {
            if ((fsync || fdatasync) && numBlocksPendingSync > 0) {
              long s = Time.nanoTime();
              if (fsync) {
                fc.force(true);
              } else if (fdatasync) {
                fc.force(false);
              }
              nanoSyncDuration += (Time.nanoTime() - s);
              nsync++;
              syncBytes += numBlocksPendingSync * buffer.length;
            }
            nsyncActual = nsync;
          } else {
            long s = Time.nanoTime();
            nsyncActual = fch.force();
            nanoSyncDuration += (Time.nanoTime() - s);
          }

          // Wall-clock duration covers the writes, the syncs and the final flush.
          long duration = System.nanoTime() - start;
          double secsDuration = duration / 1e9;
          double secsNanoWriteDuration = nanoWriteDuration / 1e9;
          // Average time per write in nanoseconds; the next line gives the same average in
          // seconds.
          double avgIORate = nanoWriteDuration / (double) nwrite;
          double avgWriteRate = secsNanoWriteDuration / nwrite;

          //
          // Print write statistics
          //
          System.out.println("Writes:");
          System.out.println("  Total:       " + nwrite);
          System.out.println("  Total Size:  bytes=" + writeBytes + " ["
              + DataSizes.formatBytes(writeBytes) + "]");
          System.out.println("  Total Time:  " + nanoWriteDuration
              + " nanosecs, " + secsNanoWriteDuration + " secs");
          System.out.println("  Avg Time:    " + avgIORate + " nanosecs, "
              + avgWriteRate + " secs");
          System.out.println("  Rate (Size): "
              + DataSizes.ratio(writeBytes, secsNanoWriteDuration) + " "
              + DataSizes.formatRate(writeBytes, secsNanoWriteDuration));
          System.out.println("  Rate (IO):   " + (nwrite / secsNanoWriteDuration)
              + " per second");
          System.out.println();
          System.out.println();

          // nsync counts the sync points reached; the issued figure equals nsync in synchronous
          // mode and comes from the ForcedChannel in async mode.
          if (fsync || fdatasync) {

            //
            // Print sync statistics
            //
            double secsNanoSyncDuration = nanoSyncDuration / 1e9;
            avgIORate = nanoSyncDuration / (double) nsync;
            avgWriteRate = secsNanoSyncDuration / nsync;
            System.out.println("Syncs:");
            System.out.println("  Total:       " + nsync + " [issued="
                + nsyncActual + "]");
            System.out.println("  Total Size:  bytes=" + syncBytes + " ["
                + DataSizes.formatBytes(syncBytes) + "]");
            System.out.println("  Total Time:  " + nanoSyncDuration
                + " nanosecs, " + secsNanoSyncDuration + " secs");
            System.out.println("  Avg Time:    " + avgIORate + " nanosecs, "
                + avgWriteRate + " secs");
            System.out.println("  Rate (Size): "
                + DataSizes.ratio(syncBytes, secsNanoSyncDuration) + " "
                + DataSizes.formatRate(syncBytes, secsNanoSyncDuration));
            System.out.println("  Rate (IO):   " + (nsync / secsNanoSyncDuration)
                + " per second");

            System.out.println();
            System.out.println();
          }

          // When syncing, the overall figures count syncs instead of blocks, while the size rate
          // still divides all written bytes by the wall-clock time.
          long ntotal = nwrite;
          String unit = "blocks";
          if (fsync || fdatasync) {
            ntotal = nsync;
            unit = "syncs [of " + blocksBeforeSync + " block(s)]";
          }

          //
          // Print summary
          //
          double secsDurtationPerIO = secsDuration / ntotal;
          avgIORate = duration / (double) ntotal;

          System.out.println("Overall:");
          System.out.println("  Total:       " + ntotal + " " + unit);
          System.out.println("  Total Time:  " + duration + " nanosecs, "
              + secsDuration + " secs");
          System.out.println("  Avg Time:    " + avgIORate + " nanosecs, "
              + secsDurtationPerIO + " secs");
          System.out.println("  Rate (Size): "
              + DataSizes.ratio(writeBytes, secsDuration) + " "
              + DataSizes.formatRate(writeBytes, secsDuration));
          System.out.println("  Rate (IO):   " + (ntotal / secsDuration)
              + " per second");

          // Shut down the force queue.
          ForceQueue.shutDown();
        } finally {
          raf.close();
        }
      } finally {
        tf.delete();
      }
    } catch (CommandLineArguments.ExSyntax e) {
      // Prints the parse error first, then the usage.
      System.out.println(e.getMessage());
      System.out.println();
      printHelp(cl);
      System.exit(1);
    } catch (Throwable e) {
      e.printStackTrace();
      System.exit(1);
    }
  }

  public static void printHelp(CommandLineArguments cl) {

    // Usage is printed under the command name io.
    cl.printUsage("io", System.out);
  }
}
