/*
 * Maps each ParsedEntry to its name; the command-line arguments are ignored.
 */
package archive;

import arc.utils.CommandLineArguments;

public final class ParsedEntryNameMapper implements Evaluator {
    public ParsedEntryNameMapper(CommandLineArguments commandLineArguments) {
    }

    @Override
    public final Object evaluate(Object obj) {
        return ((ParsedEntry) obj).name;
    }
}
