/*
 * Implements ssafe, which escapes a single string argument for use as a shell value. Null or empty
 * input is returned as is, and a lone '<' or '>' gets a fixed escaped form. Anything else goes
 * through Util.escape with a backslash.
 */
package archive;

import arc.shell.Shell;

import java.io.PrintStream;

public final class SafeStringCommand implements ShellCommand
{
   @Override
   public final void printHelp(PrintStream output)
   {
      output.println("Converts a string to a 'safe' shell value where characters like '<' and '>' are converted to '\\\\<' and '\\\\>' etc. E.g. 'ssafe <string>'");
   }

   @Override
   public final String execute(Shell shell, String commandName,
        String[] arguments, PrintStream output)
   {
      try
      {
         if (arguments == null || arguments.length != 1)
            throw new Exception("Invalid number of arguments. Expected ssafe <string>");
         String text = arguments[0];
         // A lone '<' or '>' returns two backslashes before the bracket, e.g. '>' becomes \\>,
         // rather than the output of Util.escape.
         if (text == null || text.length() == 0)
            return text;
         else if (text.equals(">"))
            return "\\\\>";
         else if (text.equals("<"))
            return "\\\\<";
         else
            return Util.escape(text, "\\");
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
