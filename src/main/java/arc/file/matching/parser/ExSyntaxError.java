package arc.file.matching.parser;

import java.util.Vector;

/**
 * A syntax error in an import profile, reported as export profiles report theirs.
 */
public class ExSyntaxError extends arc.export.matching.parser.ExSyntaxError {

    /**
     * Same arguments as an export error: the source line, its line and column (counted from 1),
     * the expected token images or null, and the detail.
     */
    public ExSyntaxError(String source, int line, int column, Vector expected, String detail) {
        super(source, line, column, expected, detail);
    }
}
