package arc.utils;

import arc.exception.AbortedException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The task running on the current thread: how many operations it has done and how many units
 * (e.g. bytes, skipped files) it has counted. Interrupting the thread asks the task to abort,
 * which it does at its next pause.
 */
public final class Task {
    /**
     * A thread holds one task at a time. start replaces any task that is already there.
     */
    private static final ThreadLocal<Task> CURRENT = new ThreadLocal<Task>();

    private final Object owner;
    private final long totalOperations;
    private final List units;
    private long completedOperations;
    private final Map<String, Long> completedUnits = new HashMap<String, Long>();

    private Task(Object owner, long totalOperations, List units) {
        this.owner = owner;
        this.totalOperations = totalOperations;
        this.units = units;
    }

    /**
     * totalOperations is -1 when not known; units are the ScopedKeys of the units counted.
     */
    public static void start(Object owner, long totalOperations, List units) {
        CURRENT.set(new Task(owner, totalOperations, units));
    }

    public static void end() {
        CURRENT.remove();
    }

    public static void pause() {
        Thread.yield();
        // Thread.interrupted clears the flag, so each interrupt raises the abort only once.
        if (Thread.interrupted()) {
            throw new AbortedException();
        }
    }

    public static void pause(long millis) {
        try {
            // An interrupt during the sleep aborts at once. The InterruptedException has already
            // cleared the flag.
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AbortedException();
        }
    }

    public static void addCompletedOperations(long n) {
        Task t = CURRENT.get();
        // When no task is started, the counts are dropped without error.
        if (t != null) {
            t.completedOperations += n;
        }
    }

    public static void setCompletedUnits(String unit, long value) {
        Task t = CURRENT.get();
        if (t != null) {
            // Replaces the unit's count rather than adding to it.
            t.completedUnits.put(unit, value);
        }
    }
}
