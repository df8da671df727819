package arc.utils;

/**
 * Extends Throwable directly, so it is neither an Exception nor an Error and escapes
 * catch(Exception) handlers.
 */
public class CommandLineArguments$ExSyntax extends Throwable {

    public CommandLineArguments$ExSyntax(String message) {
        super(message);
    }

}
