/*
 * Implements the export shell command. With one argument it returns the named variable's value;
 * with two it sets the variable through setVariableWithUndo and returns the new value.
 */
package archive;

import arc.shell.Shell;

import java.io.PrintStream;

public final class ExportCommand implements ShellCommand
{
   @Override
   public final void printHelp(PrintStream output)
   {
      output.println("Returns or sets a variable to be exported from the script. Usage: \"export varName ?newValue?\"");
   }

   @Override
   public final String execute(Shell shell, String commandName,
        String[] arguments, PrintStream output)
   {
      try
      {
         // A null array, no arguments or more than two are rejected with the usage message.
         if (arguments == null || arguments.length <= 0 || arguments.length > 2)
         {
            throw new Exception(" wrong # args: should be \"export varName ?newValue?\"");
         }
         String varName = arguments[0];
         String value;
         if (arguments.length > 1)
         {
            value = arguments[1];
            shell.setVariableWithUndo(varName, value);
         }
         else
         {
            value = shell.getVariable(varName);
         }
         return value;
      }
      catch (Throwable exc)
      {
         // Checked failures, including the usage error, leave execute undeclared and unwrapped
         // through rethrow.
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
