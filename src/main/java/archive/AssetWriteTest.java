/*
 * Write-throughput test. runTest starts threadCount − 1 extra WriteWorkers, each with a copied
 * connection, and runs one more on the calling thread with the given connection. It waits for all
 * of them, then closes the copies. Workers read their settings directly from this object's
 * package-private fields. printResults must follow invoke: it takes the slowest worker's time as
 * the total and works out the asset and byte totals from the configured counts, not from measured
 * values.
 */
package archive;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Iterator;
import java.util.List;

final class AssetWriteTest implements PerfTask {
    /**
     * These fields are package-private because every WriteWorker reads them while building each
     * create request.
     */
    String namespace;

    /**
     * When store or storePolicy is null, that element is left out of the create request.
     */
    String store;

    String storePolicy;

    long bytesPerAsset;

    int assetsPerThread;

    boolean genChecksum;

    private int threadCount;

    /**
     * Holds only the extra workers until runTest's finally block appends the calling thread's
     * worker.
     */
    private List workers;

    public AssetWriteTest(String namespace, String store, String storePolicy,
            int assetsPerThread, long bytesPerAsset, boolean genChecksum,
            int threadCount) {
        this.namespace = namespace;
        this.store = store;
        this.storePolicy = storePolicy;
        this.assetsPerThread = assetsPerThread;
        this.bytesPerAsset = bytesPerAsset;
        this.genChecksum = genChecksum;
        this.threadCount = threadCount;
    }

    private Void runTest(ServerConnection server) throws IOException {
        /*
         * The current thread is used as one of the workers; threadCount-1
         * additional threads are launched, each with its own copy of the
         * server connection.
         */

        /*
         * The worker of the main thread.
         */
        WriteWorker current = new WriteWorker(this, server);

        try {
            long start_time = Time.currentTimeMillis();

            /*
             * Prepare the other threads (not the main thread): create a new
             * WriteWorker and add to the workers collection before launching
             * it.
             */
            for (int i = 0; i < (this.threadCount - 1); i++) {
                WriteWorker r = new WriteWorker(this, server.copyConnection(true));
                // The worker is added before its thread starts, so the wait and close loops
                // include it.
                this.workers = Util.append(this.workers, r);
                Thread thread = new Thread(r, "asset-io-perf");
                thread.start();
            }

            current.writeAssets();

            /*
             * Wait for the other workers to complete.
             */
            if (this.workers != null) {
                Iterator i = this.workers.iterator();
                while (i.hasNext()) {
                    WriteWorker r = (WriteWorker) i.next();
                    // Rethrows the first failure found, which stops waiting for the rest; the
                    // finally block still disconnects every copy.
                    r.awaitCompletion();
                }
            }
            long end_time = Time.currentTimeMillis();
        } finally {
            /*
             * Close the connections of the additional workers.
             */
            if (this.workers != null) {
                Iterator i = this.workers.iterator();
                while (i.hasNext()) {
                    WriteWorker r = (WriteWorker) i.next();
                    // Only the copied connections are closed; the caller's connection is left
                    // open.
                    r.close();
                }
            }

            // Appended after the close loop, so printResults counts the calling thread's worker
            // without its connection being disconnected.
            this.workers = Util.append(this.workers, current);
        }

        return null;
    }

    public final void printResults(PrintStream out) {
        long mainTime = 0;

        Iterator i = this.workers.iterator();
        while (i.hasNext()) {
            WriteWorker r = (WriteWorker) i.next();
            // The threads run in parallel, so the slowest one sets the overall time.
            if (r.getElapsedTime() > mainTime) {
                mainTime = r.getElapsedTime();
            }
        }

        double secMainTime = (double) mainTime / 1000;

        out.println();
        out.println("Write Results:");
        out.println("==============");
        out.println();

        out.println("Number of threads:  " + this.threadCount);
        out.println();

        out.println("Number of assets:   " + this.assetsPerThread
                + " (per thread)");
        out.println("Bytes per asset:    " + this.bytesPerAsset + " ["
                + DataSizes.formatBytes(this.bytesPerAsset) + "] (per thread)");
        out.println("Generate check sum: " + this.genChecksum);
        out.println();

        // Example: 4 threads × 25 assets = 100 assets; at 1,048,576 bytes each that is 104,857,600
        // bytes.
        int totalAssets = this.threadCount * this.assetsPerThread;
        long totalBytes = this.bytesPerAsset * totalAssets;
        out.println("Total bytes:        " + totalBytes + " ["
                + DataSizes.formatBytes(totalBytes) + "]");
        out.println();

        out.println("Total Time (ms):    " + mainTime);
        out.println("Total Time (secs):  " + secMainTime);
        out.println();

        // Example: 2000 ms over 100 assets gives 20 ms, or 0.02 s, per asset.
        double writeTime = (double) mainTime / totalAssets;
        double writeSecs = writeTime / 1000;
        out.println("Avg. Time (ms):     " + writeTime);
        out.println("Avg. Time (secs):   " + writeSecs);
        out.println();

        // The rate is one asset's size over the average seconds per asset.
        double ratio = DataSizes.ratio(this.bytesPerAsset, writeSecs);
        out.println("I/O rate:           " + ratio + " "
                + DataSizes.formatRate(this.bytesPerAsset, writeSecs));
        out.println();
    }

    @Override
    public final Object invoke(ServerConnection server) throws IOException {
        return this.runTest(server);
    }
}
