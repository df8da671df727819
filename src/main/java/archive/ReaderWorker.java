package archive;

import arc.archive.ca.impl.io.ArchiveReader;

/**
 * A pooled thread body of the version 3 archive reader: it runs its target, returns itself to
 * the reader's idle pool and waits for the next target until it is terminated.
 */
public final class ReaderWorker implements Runnable
{
   private final ArchiveReader reader;
   private Runnable target;
   private boolean terminated;

   /**
    * The first target is set here, so run starts it without waiting.
    */
   public ReaderWorker(ArchiveReader reader, Runnable target)
   {
      this.reader = reader;
      this.target = target;
   }

   public final synchronized void setTarget(Runnable target)
   {
      this.target = target;
      notifyAll();
   }

   public final synchronized void terminate()
   {
      terminated = true;
      notifyAll();
   }

   public final void run()
   {
      try {
         while (true) {
            Runnable task;
            synchronized (this) {
               while (target == null && !terminated) {
                  try {
                     wait();
                  } catch (InterruptedException e) {
                     // An interrupt terminates the worker, dropping any target that has not
                     // started.
                     terminated = true;
                  }
               }
               if (terminated)
                  return;
               task = target;
               target = null;
            }
            task.run();
            // Returned to the idle pool only after its target finishes; a target that throws ends
            // the thread instead.
            reader.releaseThread(this);
         }
      } finally {
         // Runs on every exit: termination, interrupt or a failing target.
         reader.threadFinished(this);
      }
   }
}
