/*
 * Unchecked exception whose message for command foo reads: Unknown command 'foo'.
 */
package arc.shell;

public class ExUnknownCommand extends RuntimeException
{
        public ExUnknownCommand(String command) {
                super(String.format("Unknown command '%s'.", command));
        }
}
