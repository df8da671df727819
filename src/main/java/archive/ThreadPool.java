/*
 * Keeps a stack of idle WorkerThreads and a list of all live ones. execute borrows an idle worker,
 * or starts a new one, and offers it the task; each worker calls release after a task to return to
 * the idle stack, and unregister once its runner times out.
 */
package archive;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * This is a collection for worker threads, with minimal overhead.
 *
 * @see WorkerThread
 */
public final class ThreadPool
{
    private static Stack idle = new Stack();

    private static List all = new ArrayList();

    private static int count = 0;

    private static boolean closed = false;

    private static long idleTimeoutMillis = 60 * 1000;


    public static synchronized long getIdleTimeout() {
        return idleTimeoutMillis;
    }


    private static synchronized WorkerThread borrow() {
        WorkerThread worker;
        if (idle.size() > 0) {
            worker =(WorkerThread)idle.pop();
            worker.reset();
        } else {
            worker = new WorkerThread();
            worker.start();
            all.add(worker);
            count += 1;
        }
        worker.setName("Unnamed");
        return worker;
    }

  /**
   * Hands the runnable to a pooled thread, retrying with another thread if one has expired.
   */
  public static WorkerThread execute(Runnable runnable)
  {
    WorkerThread worker = null;
    Runnable task = runnable;
    // submit fails when the worker's runner expired on its idle timeout while still on the idle
    // stack; that worker is dropped and the loop borrows again until one accepts.
    for (worker = borrow(); !worker.submit(task); worker = borrow())
    {
    }
    return worker;
  }

  protected static synchronized void release(WorkerThread worker)
  {
    worker.setName("Pooled");
    idle.push(worker);
  }

  protected static synchronized void unregister(WorkerThread worker)
  {
    all.remove(worker);
    count -= 1;
  }
}
