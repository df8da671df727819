package archive;

import arc.mf.client.ServiceStatus;

import java.util.Stack;

/**
 * Instance which collects service status events at a regular interval and sends the events to a listener. The caller
 * shall instantiate this class and call the start method. Once complete, the stop method is to be called.
 */
public final class ServiceStatusMonitor implements Callback {

    /**
     * Idle worker threads waiting for a monitor; workers are never removed, so threads are reused
     * and not ended.
     */
    static Stack pool = new Stack();
    private ServerConnection connection;
    private long generation;
    private long taskId;
    private boolean finished;
    private boolean started;
    private long pollInterval;
    private ServiceStatusListener2 listener;

    public ServiceStatusMonitor(final ServerConnection connection, final long generation, final long taskId,
                                final long pollInterval, final ServiceStatusListener2 listener) {

        this.connection = connection;
        this.generation = generation;
        this.taskId = taskId;
        this.finished = false;
        this.started = false;
        this.pollInterval = pollInterval;
        this.listener = listener;
    }

    /**
     * Start using the configured monitor.
     */
    public final synchronized void start() {
        // A second start is ignored, so onStart fires only once.
        if (this.started) {
            return;
        }
        this.started = true;

        this.listener.onStart();

        // Find a thread (or spawn one) to manage this monitor
        final ServiceStatusMonitor monitor = this;
        // A new thread is made only when no idle worker is free.
        synchronized (pool) {
            MonitorWorker worker;
            if (pool.isEmpty()) {
                worker = new MonitorWorker();
                (new Thread(worker, "Service Status Monitor")).start();
            } else {
                worker = (MonitorWorker) pool.pop();
            }
            worker.setMonitor(monitor);
        }
    }

    /**
     * Runs on a worker thread and holds the monitor lock except while waiting, so stop() can get
     * in only during the wait.
     */
    final synchronized void pollStatus() {
        while (!this.finished) {

            try {
                // Waits one interval before each poll, so the first update comes after
                // pollInterval; stop wakes it early.
                wait(this.pollInterval);
            } catch (final Throwable ignore) {
                /* Ignore */
            }

            if (this.finished) {
                return;
            }

            // Retrieve the latest status of the services
            final ServiceStatusMonitor monitor = this;
            try {
                // Each poll uses its own copy of the connection, disconnected afterwards.
                ServerConnection connection = monitor.connection.copyConnection(true);

                try {
                    final XmlSource request = new XmlSource();
                    request.add("id", new String[]{"gen", String.valueOf(monitor.generation)}, monitor.taskId);
                    request.writeBoolean("if-possible", true);

                    final XmlElement reply = connection.execute("system.session.task.describe", request.document());
                    final XmlElement services = reply.element("task", false);
                    if (services != null) {
                        final ServiceStatus status = new ServiceStatus(services);
                        monitor.listener.onUpdate(status);
                    }

                } finally {
                    connection.disconnect();
                }
            } catch (final Throwable ignore) {
                /* Ignore */
            }
        }
    }

    /**
     * Request that the service status monitor stop.
     */
    public final synchronized void stop() {
        if (this.finished) {
            return;
        }
        // A repeated stop is ignored, so onStop fires only once.
        this.finished = true;

        this.listener.onStop();
        // Wakes pollStatus so the worker ends without waiting out the interval.
        notifyAll();
    }

    @Override
    public final void onComplete() {
        stop();
    }

}
