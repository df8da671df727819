package archive;

/**
 * One frame of the shell's script call stack: the title of what runs in it (a script's path or a
 * command's name), and whether it is a script.
 */
public final class CallStackEntry
{
   public final String title;
   public final boolean isScript;

   public CallStackEntry(String title, boolean isScript)
   {
      this.title = title;
      this.isScript = isScript;
   }

   @Override
   public final String toString()
   {
      // Scripts print as script 'path'. Commands print their bare title.
      return isScript ? "script '" + title + "'" : title;
   }
}
