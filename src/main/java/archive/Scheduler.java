package archive;

import java.util.Vector;

/**
 * What ScheduledEvents share: their list, sorted by deadline, the next id and the thread that
 * runs them.
 */
public final class Scheduler {
    /**
     * A Vector, so single calls are synchronized, but compound updates still need a lock.
     */
    Vector events = new Vector();
    int nextId;
    Thread thread;
}
