/*
 * Holds one parsed command: its name, arguments, an output string and a list of items, all public
 * and filled in by the constructor.
 */
package archive;

import java.util.List;

public final class ParsedCommand
{
   public String name;
   public String[] args;
   public String output;
   public List items;

   public ParsedCommand(String name, String[] args,
                         String output, List items)
   {
      this.name = name;
      this.args = args;
      this.output = output;
      this.items = items;
   }
}
