/*
 * Keeps shell commands by name in a sorted map, so listings come out alphabetically. Registration
 * refuses duplicate names. getCommand throws ExUnknownCommand for a missing name, while
 * findCommand returns null.
 */
package archive;

import arc.shell.ExUnknownCommand;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class CommandRegistry
{
   /**
    * TreeMap keeps names in natural order; a null name makes containsKey and put throw.
    */
   final Map<String,ShellCommand> commands =
        new TreeMap<String,ShellCommand>();

   public Collection<String> commandNames()
   {
      // Returns a copy of the names, so callers may change the list without touching the registry.
      return new ArrayList<String>(commands.keySet());
   }

   public ShellCommand getCommand(String name)
   {
      ShellCommand command;
      if ((command = commands.get(name)) == null)
      {
         throw new ExUnknownCommand(name);
      }
      return command;
   }

   public ShellCommand findCommand(String name)
   {
      return commands.get(name);
   }

   public Map<String,ShellCommand> getCommands()
   {
      return Collections.unmodifiableMap(commands);
   }

   /**
    * Entries are added one at a time, so a duplicate stops the loop partway and leaves the earlier
    * entries registered.
    */
   public void registerAll(Map commands)
   {
      for (Map.Entry<String,ShellCommand> entry :
           (Set<Map.Entry<String,ShellCommand>>) commands.entrySet())
      {
         register(entry.getKey(), entry.getValue());
      }
   }

   public void register(String name, ShellCommand command)
   {
      if (commands.containsKey(name))
      {
         throw new RuntimeException(
              String.format("Duplicate command '%s'.", name));
      }
      commands.put(name, command);
   }
}
