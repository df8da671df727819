/*
 * Runs one ping on its own thread but holds it until release is called, so a caller can start
 * every thread first and then let them ping together. run and getResult meet through the object's
 * monitor: started gates the ping and finished signals the end. Any throwable from the ping is
 * stored and rethrown to whoever calls getResult. run keeps the monitor for the whole ping, so
 * release and getResult block on entry until the ping ends.
 */
package archive;

final class PingWorker implements Runnable {

    private ServerConnection client;
    private long bytesPerThread;
    private boolean viaServer;
    private Throwable failure;
    private XmlElement result;
    private boolean started;
    private boolean finished;

    public PingWorker(ServerConnection client, long bytesPerThread, boolean viaServer) {
        this.client = client;
        this.bytesPerThread = bytesPerThread;
        this.viaServer = viaServer;
        this.failure = null;
        this.result = null;
        this.started = false;
        this.finished = false;
    }

    /**
     * Only the first call sets started and wakes the waiting run; later calls do nothing.
     */
    public final synchronized void release() {
        if (!this.started) {
            this.started = true;
            this.notify();
        }

    }

    private synchronized void awaitResult() {
        try {

            while (!this.finished) {
                try {
                    this.wait();
                } catch (Throwable ignored) {
                }

            }

            if (this.failure != null) {
                throw this.failure;
            }
        } catch (Throwable e) {
            throw rethrowUnchecked(e);
        }

    }

    /**
     * Releases first, so that a worker nobody released still runs instead of leaving getResult
     * waiting forever.
     */
    public final XmlElement getResult() {
        this.release();
        this.awaitResult();
        return this.result;
    }

    @Override
    public final synchronized void run() {
        try {
            try {
                while (!this.started) {
                    try {
                        this.wait();
                    } catch (Throwable ignored) {
                    }
                }

                this.result = Pinger.pingOnce(this.client, this.bytesPerThread, this.viaServer);
            } catch (Throwable e) {
                this.failure = e;
            }

        } finally {
            this.finished = true;
            this.notify();
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The unchecked cast lets a checked exception from the ping leave getResult without a
        // throws clause.
        throw (T) thrown;
    }
}
