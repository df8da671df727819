/*
 * Read-throughput test. runTest queries up to assetsPerThread × requestedThreads asset ids in the
 * namespace and splits them into contiguous slices. The calling thread reads the first slice, and
 * each other slice gets its own thread with a copied connection; the test then waits for all of
 * them. Each ReadWorker records its own elapsed time and byte count. printResults must run after
 * invoke: it takes the longest worker time as the total and sums bytes and asset counts over every
 * worker, including the calling thread's, which is appended last in the finally block.
 */
package archive;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class AssetReadTest implements PerfTask {
    private String namespace;

    private int assetsPerThread;

    private int requestedThreads;

    /**
     * Can be null before the first Util.append, which is why the wait and close loops check for
     * null.
     */
    private List workers;

    /**
     * Equals the smaller of requestedThreads and the number of assets found; it stays 0 when the
     * query returns nothing.
     */
    private int threadsUsed;

    public AssetReadTest(String namespace, int assetsPerThread,
            int requestedThreads) {
        this.namespace = namespace;
        this.assetsPerThread = assetsPerThread;
        this.requestedThreads = requestedThreads;
    }

    private Void runTest(ServerConnection server) {
        XmlSource queryArgs = new XmlSource();
        // The namespace is escaped before being placed between the quotes of the where clause.
        String query = "namespace='" + Util.escape(this.namespace) + "'";
        queryArgs.writeElementText("where", null, query);
        // Limits the query to the number of assets all threads together are meant to read.
        queryArgs.writeInt("size", this.assetsPerThread * this.requestedThreads);

        XmlElement meta = server.execute("asset.query", queryArgs.toText());
        List assetIds = meta.selectLongs("id");

        int assets = Util.size(assetIds);
        // With no assets, workers is set to an empty list so printResults has nothing to iterate,
        // and no worker or thread is created.
        if (assets == 0) {
            this.workers = new ArrayList();
            return null;
        }

        // Never more threads than assets, so no slice ends up empty.
        if (assets < this.requestedThreads) {
            this.threadsUsed = assets;
        } else {
            this.threadsUsed = this.requestedThreads;
        }
        // Example: 10 assets on 3 threads gives 3 per thread with remainder 1, so the slices are
        // [0,4), [4,7) and [7,10); the first rem slices get one extra asset each.
        int assetsPerThread = assets / this.threadsUsed;
        int rem = assets % this.threadsUsed;

        /*
         * The assets are divided into slices so that each thread gets roughly
         * the same number to read.
         */
        List subsets = new ArrayList(this.threadsUsed);
        int start = 0;
        int end = 0;
        List subset;
        for (int t = 0; t < this.threadsUsed; t++) {
            if (rem > 0) {
                end = start + assetsPerThread + 1;
                rem--;
            } else {
                end = start + assetsPerThread;
            }

            // subList returns a view backed by assetIds rather than a copy.
            subset = assetIds.subList(start, end);

            subsets.add(subset);

            start = end;
        }

        /*
         * The current thread reads the first slice; an additional thread is
         * launched for each remaining slice.
         */
        int i = 0;
        // The post-increment gives slice 0 to the calling thread and leaves i at 1 for the loop
        // that starts the other threads.
        ReadWorker current = new ReadWorker(this, server, (List) subsets.get(i++));
        try {
            long start_time = Time.currentTimeMillis();

            /*
             * Prepare the other threads (not the main thread): create a new
             * ReadWorker and add to the workers collection before launching
             * it.
             */
            for (; i < subsets.size(); i++) {
                subset = (List) subsets.get(i);

                // Each extra worker gets its own connection copy; the connection passed in stays
                // with the calling thread.
                ReadWorker r = new ReadWorker(this, server.copyConnection(true), subset);
                // The worker is added before its thread starts, so the wait and close loops below
                // see every thread that was started.
                this.workers = Util.append(this.workers, r);
                Thread thread = new Thread(r, "asset-io-perf");
                thread.start();
            }

            current.readAssets();

            /*
             * Wait for the other workers to complete.
             */
            if (this.workers != null) {
                Iterator j = this.workers.iterator();
                while (j.hasNext()) {
                    ReadWorker r = (ReadWorker) j.next();
                    // awaitCompletion rethrows a worker's failure, which stops waiting for the
                    // rest; the finally block still closes every copied connection.
                    r.awaitCompletion();
                }
            }

            long end_time = Time.currentTimeMillis();
        } finally {
            /*
             * Close the connections of the additional workers.
             */
            if (this.workers != null) {
                Iterator j = this.workers.iterator();
                while (j.hasNext()) {
                    ReadWorker r = (ReadWorker) j.next();
                    // Only the copied connections are disconnected; the calling thread's worker is
                    // not in the list yet, so the caller's connection stays open.
                    r.close();
                }
            }

            // Appending the calling thread's worker here, after the close loop, counts its results
            // without disconnecting the caller's connection.
            this.workers = Util.append(this.workers, current);
        }

        return null;
    }

    public final void printResults(PrintStream out) {
        long totalBytes = 0;
        long mainTime = 0;
        int totalAssets = 0;

        Iterator i = this.workers.iterator();
        while (i.hasNext()) {
            ReadWorker r = (ReadWorker) i.next();
            // The workers run in parallel, so the slowest one sets the overall time.
            if (r.getElapsedTime() > mainTime) {
                mainTime = r.getElapsedTime();
            }
            totalBytes = totalBytes + r.getTotalBytes();
            totalAssets += r.assetCount();
        }

        double secMainTime = (double) mainTime / 1000;

        out.println();
        out.println("Read Results:");
        out.println("=============");
        out.println();

        out.println("Number of threads:  " + this.requestedThreads
                + " (requested)");
        out.println("Number of threads:  " + this.threadsUsed + " (used)");
        out.println();

        out.println("Number of assets:   " + this.assetsPerThread
                + " (per thread)");
        out.println();

        out.println("Total bytes:        " + totalBytes + " ["
                + DataSizes.formatBytes(totalBytes) + "]");
        out.println();

        out.println("Total Time (ms):    " + mainTime);
        out.println("Total Time (secs):  " + secMainTime);
        out.println();

        // The overall time is spread over every asset read. Example: 2000 ms for 100 assets gives
        // 20 ms, or 0.02 s, per asset.
        double writeTime = (double) mainTime / totalAssets;
        double writeSecs = writeTime / 1000;
        out.println("Avg. Time (ms):     " + writeTime);
        out.println("Avg. Time (secs):   " + writeSecs);
        out.println();

        // The average bytes per asset over the average seconds per asset gives the rate.
        double avgBytesPerOp = (double) totalBytes / totalAssets;
        double ratio = DataSizes.ratio(avgBytesPerOp, writeSecs);
        out.println("I/O rate:           " + ratio + " "
                + DataSizes.formatRate(avgBytesPerOp, writeSecs));
        out.println();
    }

    /**
     * Operations to perform on the server.
     */
    @Override
    public final Object invoke(ServerConnection server) {
        return this.runTest(server);
    }
}
