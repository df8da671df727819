package arc.file.matching.parser;

/**
 * A syntax error in an import profile, reported as export profiles report theirs.
 */
public class ExSyntaxError extends arc.export.matching.parser.ExSyntaxError {

    public ExSyntaxError(String source, int line, String detail) {
        super(source, line, detail);
    }
}
