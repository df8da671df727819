package archive;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * This is a wrapper class for worker threads, with minimal overhead.
 *
 * @see ThreadPool
 */
public final class WorkerThread extends Thread
{

    /**
     * Every WorkerThread ever built is added here and never removed in this class.
     */
    private static final List allThreads = new LinkedList();


    /**
     * Thread-scoped values
     */
    private Map values = new HashMap();

    private PooledTaskRunner runner = null;

    volatile boolean busy;

    public WorkerThread() {
        super();
        // The runner holds the task hand-off and the idle timeout for this thread.
        this.runner = new PooledTaskRunner(this);
        this.busy = false;
        // The list is shared by all constructors, so additions are synchronized on it.
        synchronized (allThreads)
        {
            allThreads.add(this);
        }
    }

    /**
     * Called when a pooled thread is reused, so values set by an earlier task do not reach the
     * next one.
     */
    protected final void reset() {
        this.values.clear();
    }

    /**
     * Returns false once the runner has expired after an idle timeout; the caller must then try
     * another thread.
     */
    public final boolean submit(Runnable runnable) {
        return this.runner.offer(runnable);
    }

    /**
     * The runnable target is supplied externally, so we don't want to 
     * allow a direct call for it - it will utilze the supplied runnable.
     */
    @Override
    public final void run() {
        this.runner.run();
    }

    public final synchronized void handle(TraceStack trace)
    {
        
    }

    @Override
    public final String toString()
    {           
        WorkerThread thread = this;
        if (thread == null)      
            return "Unknown - thread (null thread supplied)";
        ThreadGroup group = thread.getThreadGroup();
        String text = "Thread[id=" + thread.getId() + ", name=\"" + thread.getName() + "\", priority=" + thread.getPriority();
        if (group != null)
            text = text + ", group=\"" + thread.getThreadGroup().getName();
        return text + "\"]";
    }

}
