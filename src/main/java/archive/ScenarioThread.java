/*
 * Runs a script file through a shell a configured number of times on one thread, reopening the
 * file for each cycle. It times the whole run and keeps the longest single cycle. When the run
 * ends, even after a failure, it notifies every registered listener. Listeners are read only after
 * the loop, and the timing getters reflect the run only once notifyDone fires.
 */
package archive;

import arc.shell.Shell;

import java.util.Vector;

public final class ScenarioThread implements Runnable
{
   private Shell shell;
   ScenarioConfig config;
   private Vector listeners;
   int threadId;
   private long startTime;
   private long endTime;
   private long maxCycleTime;

   public ScenarioThread(Shell shell, ScenarioConfig config, int threadId)
   {
      this.shell = shell;
      this.config = config;
      this.listeners = new Vector(1);
      this.threadId = threadId;
      this.maxCycleTime = 0L;
   }

   public final void addListener(ScenarioListener l)
   {
      listeners.add(l);
   }

   /**
    * Converts the millisecond span to seconds, e.g. 2500 ms gives 2.5; before run finishes the
    * fields still hold 0 or only a start time.
    */
   public final double elapsedSeconds()
   {
      return ((double) (endTime - startTime)) / 1000.0;
   }

   public final double maxCycleSeconds()
   {
      return ((double) maxCycleTime) / 1000.0;
   }

   @Override
   public final void run()
   {
      startTime = Time.currentTimeMillis();
      boolean verbose = config.verbose;
      // Declared outside the loop so the error message can report the cycle that failed.
      int i = 1;
      try
      {
         for (; i <= config.cycles; i++)
         {
            if (verbose)
            {
               System.out.println("Scenario thread [id="
                    + threadId + ", name=" + config.name
                    + "]: executing cycle " + i + " of "
                    + config.cycles);
            }
            RandomAccessFileStream fileSource = new RandomAccessFileStream(config.file);
            // The finally closes the file each cycle, even when evaluation throws.
            try
            {
               long start = Time.currentTimeMillis();
               shell.evalStream(
                    config.file.getAbsolutePath(),
                    fileSource, null);
               long end = Time.currentTimeMillis();
               // Only cycles that complete are timed, so a failing cycle never counts toward
               // maxCycleTime.
               if ((end - start) > maxCycleTime)
                  maxCycleTime = (end - start);
            }
            finally
            {
               fileSource.close();
            }
            if (verbose)
            {
               System.out.println("Scenario thread [id="
                    + threadId + ", name=" + config.name
                    + "]: completed cycle " + i + " of "
                    + config.cycles);
            }
         }
      }
      catch (Throwable exc)
      {
         // Any failure ends all remaining cycles; the error is printed, and run still goes on to
         // record endTime and notify listeners.
         System.out.println(
              "Scenario thread [id="
                   + threadId
                   + ", name="
                   + config.name
                   + "]: error in cycle "
                   + i
                   + " of "
                   + config.cycles
                   + ": aborting");
         exc.printStackTrace();
      }
      endTime = Time.currentTimeMillis();
      // Listeners are called on this worker thread, in the order they were added.
      for (int i1 = 0; i1 < listeners.size(); i1++)
      {
         ScenarioListener l = (ScenarioListener) listeners.get(i1);
         l.notifyDone(this);
      }
   }
}
