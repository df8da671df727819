/*
 * Implements sleep. It parses one argument as a whole number followed by ms, s or no unit,
 * converts it to milliseconds and blocks the calling thread for that long. It returns null, and a
 * missing or malformed argument fails with a message.
 */
package archive;

import arc.shell.Shell;

import java.io.PrintStream;

public final class SleepCommand implements ShellCommand
{
   @Override
   public final void printHelp(PrintStream output)
   {
      output.println("Causes the shell to pause/sleep for a specified number of seconds or milli-seconds. E.g. 'sleep 10s' or 'sleep 2000ms' - if the unit of time is ommitted, then defaults to seconds.");
   }

   @Override
   public final String execute(Shell shell, String commandName,
        String[] arguments, PrintStream output)
   {
      try
      {
         if (arguments == null || arguments.length != 1)
            throw new Exception("Expected time to sleep.");
         boolean isMillis = false;
         String periodSpec = arguments[0];
         String periodStr;
         // The ms suffix is checked first because it also ends in s; e.g. 2000ms gives 2000,
         // whereas checking s first would leave 2000m.
         if (periodSpec.endsWith("ms"))
         {
            isMillis = true;
            periodStr = periodSpec.substring(
                 0, (periodSpec.length() - 2));
         }
         else
         if (periodSpec.endsWith("s"))
         {
            isMillis = false;
            periodStr = periodSpec.substring(
                 0, (periodSpec.length() - 1));
         }
         else
         {
            // With no unit, isMillis stays false, so the value is read as seconds; e.g. 10 becomes
            // 10000 ms.
            periodStr = periodSpec;
         }
         long periodMillis;
         try
         {
            // parseLong accepts a leading sign, so a negative number passes here and Thread.sleep
            // then throws IllegalArgumentException.
            periodMillis = Long.parseLong(periodStr);
            if (!isMillis)
               periodMillis = periodMillis * 1000L;
         }
         catch (NumberFormatException exc)
         {
            throw new Exception(
                 "Invalid time specification '" + periodSpec
                      + "' - expected time of the form '<number>[s|ms]'");
         }
         // An interrupt during the sleep raises InterruptedException, which reaches the caller
         // unwrapped through rethrow.
         Thread.sleep(periodMillis);
         return null;
      }
      catch (Throwable exc)
      {
         throw rethrow(exc);
      }
   }

   // Rethrows a checked exception without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown)
        throws T
   {
      throw (T) thrown;
   }
}
