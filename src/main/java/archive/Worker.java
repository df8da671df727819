/*
 * Runs tasks one at a time through a single-slot handoff. offer blocks until the slot is empty,
 * run takes the task, executes it through the TaskBody and then empties the slot, reporting each
 * outcome to the WorkerPool. close stops the loop; the worker then reports any task still in the
 * slot as failed and removes itself from the pool.
 */
package archive;

final class Worker
  implements Runnable
{
  // Constructor
  // *************************************************************************
  public Worker(WorkerPool listener, TaskBody processor)
  {
    this.listener  = listener;
    this.processor = processor;
  }

  // API
  // *************************************************************************
  /** Attempts to offer the specified task to this worker for processing.
   */
  public final synchronized boolean offer(Object task)
  {
    if (this.closed) return false;

    // Blocks until run has cleared the previous task, so at most one task waits or runs at a time.
    while (this.pending != null) {
      try {
        this.wait();
      } catch (Throwable t) {}
    }
    this.pending = task;
    notifyAll();
    return true;
  }

  /** Signals this worker to close.<p>
   *
   *  Any pending task will be automatically failed.<p>
   *
   *  Currently executing task will proceed normally.
   */
  public final synchronized void close()
  {
    this.closed = true;
    this.notify();
  }

  private synchronized Object take()
  {
    if (this.closed) return null;

    while (this.pending == null) {
      if (this.closed) return null;

      try {
        this.wait();
      } catch (Throwable t) {}
    }
    // The task stays in the slot while it runs, and clear empties it only afterwards, which keeps
    // offer blocked until the task finishes.
    return this.pending;
  }

  private synchronized boolean hasPending()
  {
    if (this.pending == null) return false;
    else                      return true;
  }

  private synchronized void clear()
  {
    this.pending = null;
    notifyAll();
  }

  // Runnable Interface
  //***************************************************************************
  public final void run()
  {
    Object task;
    for (task = take();
         task != null;
         task = take()) {
      try {
        this.processor.execute(task);
        // Success is reported through the same callback, with a null failure.
        this.listener.onWorkerFailed(this, null);

      } catch (Throwable failure) {
        this.listener.onWorkerFailed(this, failure);

      } finally {
        this.clear();
      }
    }
    // take returns null once the worker is closed, even when a task is still waiting; that task is
    // reported as failed with a Terminated exception.
    if (this.hasPending()) {
      this.listener.onWorkerFailed(this, new Exception("Terminated"));
    }
    this.listener.removeWorker(this);
  }

  // Private
  // *************************************************************************
  private WorkerPool listener;
  private TaskBody   processor;
  private Object     pending;
  private boolean    closed;
}
