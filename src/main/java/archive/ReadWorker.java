/*
 * Reads a fixed list of asset ids one at a time with asset.get, discarding the content and adding
 * up each asset's reported content size. It runs either through readAssets on the caller's thread
 * or as a Runnable on its own thread. Results and failures are set under the object's monitor with
 * notifyAll, so awaitCompletion can block until one of them is set. getElapsedTime and
 * getTotalBytes unbox fields that stay null until readAssets finishes.
 */
package archive;

import java.util.Iterator;
import java.util.List;

final class ReadWorker implements Runnable {
    private ServerConnection server;

    private List assetIds;

    /**
     * Stays null until readAssets completes, and also serves as the completion flag that
     * awaitCompletion waits on.
     */
    private Long time;

    private Long totalBytes;

    /**
     * Set only by run, so a failure in a direct readAssets call propagates to that caller instead.
     */
    private Throwable failure;

    public ReadWorker(AssetReadTest test, ServerConnection server, List assetIds) {
        this.server = server;
        this.assetIds = assetIds;
    }

    public final int assetCount() {
        return this.assetIds.size();
    }

    public final long getElapsedTime() {
        return this.time.longValue();
    }

    public final long getTotalBytes() {
        return this.totalBytes.longValue();
    }

    /**
     * Rethrows a recorded failure at once; otherwise it waits until time is set, checking for a
     * failure after every wakeup. Running inside the loop also covers spurious wakeups.
     */
    public final synchronized void awaitCompletion() {
        try {
            if (this.failure != null) {
                Throwable t = this.failure;
                throw t;
            }
            while (this.time == null) {
                try {
                    // An interrupt is swallowed, and the loop keeps waiting.
                    this.wait();
                } catch (Throwable ex) {
                }
                if (this.failure != null) {
                    Throwable t = this.failure;
                    throw t;
                }
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    private synchronized void setFailure(Throwable t) {
        this.failure = t;
        this.notifyAll();
    }

    /**
     * Synchronized with notifyAll, so a thread blocked in awaitCompletion wakes and sees both
     * values.
     */
    private synchronized void setResult(long time, long totalBytes) {
        this.time = time;
        this.totalBytes = totalBytes;
        this.notifyAll();
    }

    @Override
    public final void run() {
        try {
            this.readAssets();
        } catch (Throwable t) {
            this.setFailure(t);
        }
    }

    public final void readAssets() {
        // the accumulated bytes read
        long accTotal = 0;
        long startTime = Time.currentTimeMillis();
        Long assetId;
        for (Iterator i = this.assetIds.iterator(); i.hasNext();) {
            assetId = (Long) i.next();

            XmlSource assetGetArgs = new XmlSource();
            assetGetArgs.writeLongOrNull("id", assetId);

            XmlElement meta = this.server.execute("asset.get", assetGetArgs.toText(), null, new DiscardOutput());
            // Bytes are counted from the size in the reply metadata, not from the bytes the sink
            // received.
            long read = meta.selectLong("asset/content/size");

            accTotal = accTotal + read;
        }
        long endTime = Time.currentTimeMillis();

        // The elapsed time covers only the loop of requests for this worker's ids.
        this.setResult(endTime - startTime, accTotal);
    }

    public final void close() {
        this.server.disconnect();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
