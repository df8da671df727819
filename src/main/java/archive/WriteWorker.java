/*
 * Creates assetsPerThread assets with asset.create, each carrying generated content of
 * bytesPerAsset bytes, using settings read from the shared AssetWriteTest. It runs either through
 * writeAssets on the caller's thread or as a Runnable on its own thread. Completion sets time, and
 * a failure in run sets failure, both under the monitor with notifyAll; awaitCompletion blocks
 * until one is set and rethrows the failure in the waiting thread.
 */
package archive;

import java.io.IOException;

final class WriteWorker implements Runnable {
    private AssetWriteTest test;

    private ServerConnection server;

    /**
     * Null until writeAssets finishes, and so also the completion flag.
     */
    private Long time;

    private Throwable failure;

    public WriteWorker(AssetWriteTest test, ServerConnection server) {
        this.test = test;
        this.server = server;
    }

    public final long getElapsedTime() {
        return this.time.longValue();
    }

    /**
     * Rethrows a recorded failure, or waits until time is set, checking for a failure again after
     * each wakeup; interrupts are swallowed and the loop keeps waiting.
     */
    public final synchronized void awaitCompletion() {
        try {
            if (this.failure != null) {
                Throwable t = this.failure;
                throw t;
            }
            while (this.time == null) {
                try {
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
     * Synchronized so the waiting thread sees the value when notifyAll wakes it.
     */
    private synchronized void setElapsedTime(long time) {
        this.time = time;
        this.notifyAll();
    }

    @Override
    public final void run() {
        try {
            this.writeAssets();
        } catch (Throwable t) {
            this.setFailure(t);
        }
    }

    public final void writeAssets() throws IOException {
        long startTime = Time.currentTimeMillis();
        for (int i = 0; i < this.test.assetsPerThread; i++) {
            XmlSource assetCreateArgs = new XmlSource();
            // The namespace element carries a create="true" attribute.
            assetCreateArgs.writeElementText("namespace", new String[] { "create", "true" },
                    this.test.namespace);

            // AssetIoPerfCommand rejects a store and a store policy that both have text, so
            // normally at most one of these two elements is written.
            if (this.test.store != null) {
                assetCreateArgs.writeElementText("store", null, this.test.store);
            }
            if (this.test.storePolicy != null) {
                assetCreateArgs.writeElementText("store-policy", null,
                        this.test.storePolicy);
            }
            // gen-csum is sent only to turn checksums off; otherwise the element is left out.
            if (!this.test.genChecksum) {
                assetCreateArgs.writeBoolean("gen-csum", false);
            }

            // A SourceEntry of bytesPerAsset bytes supplies the content uploaded with each
            // request.
            this.server.execute(null, "asset.create", assetCreateArgs.toText(),
                    new SourceEntry(this.test.bytesPerAsset), null);
        }
        long endTime = Time.currentTimeMillis();

        // The elapsed time covers all of this worker's create requests.
        this.setElapsedTime(endTime - startTime);
    }

    public final void close() {
        this.server.disconnect();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
