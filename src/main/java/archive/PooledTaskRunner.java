package archive;

final class PooledTaskRunner implements Runnable
{

  /**
   * Holds at most one task; offer replaces a task that has not yet been taken.
   */
  private Runnable pendingTask = null;

  private WorkerThread owner;

  /**
   * Set only by awaitTask on timeout, under this object's lock, and never cleared.
   */
  private boolean expired = false;

  public PooledTaskRunner(WorkerThread owningThread) {
    super();
    this.owner = owningThread;
  }

  /**
   * Refuses tasks after expiry, because the owning thread has already left its loop and would
   * never run them.
   */
  public final synchronized boolean offer(Runnable task)
  {
    if (this.expired)
      return false;
    this.pendingTask = task;
    // Wakes the owning thread waiting in awaitTask.
    notify();
    return true;
  }

  @Override
  public final void run()
  {
    // Each pass waits for one task, runs it, then returns the thread to the idle stack; an idle
    // timeout ends the loop.
    while (true) {
      Runnable task;
      if ((task = awaitTask(ThreadPool.getIdleTimeout())) == null)
        break;

      this.owner.busy = true;
      try
      {
        task.run();
      }
      catch (Throwable taskFailure) {
        // A failing task must not end the worker loop; it is reported as an uncaught one was.
        taskFailure.printStackTrace();
      }
      finally {
        this.owner.busy = false;
      }

      // Runs after busy is cleared, even if the task threw.
      ThreadPool.release(this.owner);
    }
    // Reached only after awaitTask returned null.
    ThreadPool.unregister(this.owner);
  }

  /**
   * Waits for a task; marks this runner expired once the timeout passes without one.
   */
  private synchronized Runnable awaitTask(long timeOut)
  {
    long start = Time.currentTimeMillis();
    while (this.pendingTask == null) {
      try {
        // Interrupts are swallowed, so only a task or the timeout ends this loop.
        wait(timeOut);
      } catch (Throwable interruptException) {
      }
      // Rechecked after each wake-up, since wait can return early or spuriously.
      if (this.expired)
        return null;
      if (this.pendingTask != null)
        break;
      // Expiry is set under the same lock as offer, so a task offered before this point is taken
      // rather than lost.
      if (Time.currentTimeMillis() - start >= timeOut) {
        this.expired = true;
        return null;
      }
    }
    Runnable task = this.pendingTask;
    this.pendingTask = null;
    return task;
  }
}
