package archive;

import java.util.Vector;

/**
 * Runs ScheduledEvents on one worker thread once their deadlines have passed. The events put
 * themselves in events, sorted by deadline, and notify the scheduler.
 */
public final class Scheduler implements Runnable {
    Vector events = new Vector();
    int nextId;
    Thread thread;

    public Scheduler() {
        thread = new Thread(this, "Scheduler");
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void run() {
        while (true) {
            ScheduledEvent next;
            synchronized (this) {
                long wait = events.isEmpty() ? 0
                        : ((ScheduledEvent) events.firstElement()).deadline - System.currentTimeMillis();
                if (events.isEmpty() || wait > 0) {
                    try {
                        wait(wait);
                    } catch (InterruptedException e) {
                        return;
                    }
                    continue;
                }
                next = (ScheduledEvent) events.remove(0);
            }
            next.tryRun();
        }
    }
}
