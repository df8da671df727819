/*
 * Runs on a pooled thread that waits until ServiceStatusMonitor.start hands it a monitor through
 * setMonitor. It runs that monitor's polling loop, then clears the monitor and pushes itself back
 * onto the shared pool for reuse.
 */
package archive;

final class MonitorWorker implements Runnable {

    private ServiceStatusMonitor monitor;
    private boolean running = false;


    public MonitorWorker() {
        super();
    }

    @Override
    public final synchronized void run() {
        while (true) {

            if (this.monitor == null) {

                try {
                    wait();
                } catch (final Throwable ignore) {
                    /* Ignore */
                }

            } else {

                try {
                    this.monitor.pollStatus();
                } catch (final RuntimeException ignore) {
                    /* Ignore, so the thread stays alive for the next monitor */
                } finally {

                    // Cleared before re-pooling so the next loop pass waits for a new monitor
                    // instead of polling the finished one again.
                    this.monitor = null;
                    synchronized (ServiceStatusMonitor.pool) {
                        ServiceStatusMonitor.pool.add(this);
                    }
                }
            }
        }
    }

    public final synchronized void setMonitor(final ServiceStatusMonitor monitor) {
        this.monitor = monitor;
        notifyAll();
    }
}
