/*
 * Maps each NamePair to its first field; the command-line arguments are ignored.
 */
package archive;

import arc.utils.CommandLineArguments;

public final class NamePairFirstMapper implements Evaluator {
    public NamePairFirstMapper(CommandLineArguments commandLineArguments) {
    }

    @Override
    public final Object evaluate(Object obj) {
        return ((NamePair) obj).first;
    }
}
