/*
 * Carries a syntax error found in a profile and renders it as a multi-line message. The message
 * shows the source, then the line and column when a column is known, then the detail text and the
 * expected items.
 */
package arc.export.matching.parser;

import java.util.Vector;

public class ExSyntaxError extends Throwable {
    private String source;
    private int line, column;
    private Vector expected;
    private String detail;


    public ExSyntaxError(String source, int line, int column, Vector expected, String detail) {
        this.source = source;
        this.line = line;
        this.column = column;
        this.expected = expected;
        this.detail = detail;
    }


    public ExSyntaxError(String source, int line, String detail) {
        this.source = source;
        // Column -1 marks an error without a position, so getMessage leaves out the position
        // block.
        this.column = -1;
        this.expected = null;
        this.detail = detail;
    }


    @Override
    public String getMessage() {
        StringBuffer accum = new StringBuffer();

        accum.append("\nSyntax error in Profile:\n");
        if (source != null) {
            accum.append("    ");
            accum.append(source);
        }
        if (column != -1) {
            accum.append("\n\n");
            accum.append("Error at [line: ");
            accum.append(String.valueOf(line));
            accum.append(", column: ");
            accum.append(String.valueOf(column));
            accum.append("]:\n");
            if (source != null) {
                accum.append("    ");
                // Prints the source only up to the error column; for example, source "a = b +"
                // with column 5 prints "a = b ...".
                accum.append(source.substring(0, column));
                accum.append(" ...\n");
            }
        }
        if (detail != null) {
            accum.append("\n");
            accum.append("    ");
            accum.append(detail);
        }
        if (expected != null) {
            accum.append("\n\n");
            // One expected item gets the singular heading, and each item is printed by toString on
            // its own indented line.
            if (expected.size() == 1)
                accum.append("    Expected:");
            else
                accum.append("    Expected one of:");

            for (int i = 0; i < expected.size(); i++) {
                accum.append("\n        ");
                accum.append(expected.get(i).toString());
            }
        }

        return accum.toString();
    }
}
