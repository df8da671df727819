package arc.export.matching.parser;

import archive.Node2;

/**
 * Thrown when parse errors are encountered.
 */
public class ParseException extends Exception {

    private boolean hasTokenInfo;


    /**
     * Creates an exception whose message is built from the last consumed
     * token and the token sequences that were expected.
     */
    public ParseException(Node2 currentTokenVal,
                          int[][] expectedTokenSequencesVal,
                          String[] tokenImageVal
    ) {
        // The message stays empty here; getMessage builds the text from the token fields instead.
        super("");
        this.hasTokenInfo = true;
        this.currentToken = currentTokenVal;
        this.expectedTokenSequences = expectedTokenSequencesVal;
        this.tokenImage = tokenImageVal;
    }


    /**
     * Plain constructors; getMessage then behaves as for any exception.
     */

    public ParseException() {
        hasTokenInfo = false;
    }

    public ParseException(String message) {
        super(message);
        hasTokenInfo = false;
    }


    /**
     * The last token consumed successfully; the token following it is
     * the first error token.
     */
    public Node2 currentToken;

    /**
     * Token sequences (by token kind) expected at this point of the parse.
     */
    public int[][] expectedTokenSequences;

    /**
     * Printable images of the token kinds.
     */
    public String[] tokenImage;


    /**
     * Returns the standard message when created by a plain constructor,
     * otherwise a message built from the encountered and expected tokens.
     */
    @Override
    public String getMessage() {
        // Plain constructors leave the token fields null, so the token-based text must not be
        // built for them.
        if (!hasTokenInfo) {
            return super.getMessage();
        }
        StringBuffer expected = new StringBuffer();
        int maxSize = 0;
        // Each sequence prints as its token images; maxSize keeps the longest, which bounds how
        // many encountered tokens are echoed.
        for (int i = 0; i < expectedTokenSequences.length; i++) {
            if (maxSize < expectedTokenSequences[i].length) {
                maxSize = expectedTokenSequences[i].length;
            }
            for (int j = 0; j < expectedTokenSequences[i].length; j++) {
                expected.append(tokenImage[expectedTokenSequences[i][j]]).append(" ");
            }
            // A sequence not ending in kind 0 continues past what is listed, so "..." is added.
            if (expectedTokenSequences[i][expectedTokenSequences[i].length - 1] != 0) {
                expected.append("...");
            }
            expected.append(lineSeparator).append("    ");
        }
        String retval = "Encountered \"";

        // The encountered tokens are reached through parent links from currentToken.parent; depth
        // 0 stops the walk and prints tokenImage[0] instead of a label.
        Node2 token = currentToken.parent;
        for (int i = 0; i < maxSize; i++) {
            if (i != 0) retval += " ";
            if (token.depth == 0) {
                retval += tokenImage[0];
                break;
            }
            retval += escape(token.label);
            token = token.parent;
        }

        // Line and column come from the index and flags of currentToken.parent.
        retval += "\" at line " + currentToken.parent.index + ", column " + currentToken.parent.flags;
        retval += "." + lineSeparator;
        if (expectedTokenSequences.length == 1) {
            retval += "Was expecting:" + lineSeparator + "    ";
        } else {
            retval += "Was expecting one of:" + lineSeparator + "    ";
        }
        retval += expected.toString();
        return retval;
    }


    /**
     * The end of line string for this machine.
     */
    private String lineSeparator = System.getProperty("line.separator", "\n");

    /**
     * Escapes characters that cannot be used as part of an ASCII
     * string literal.
     */
    private static String escape(String str) {
        StringBuffer retval = new StringBuffer();

        for (int i = 0; i < str.length(); i++) {
            switch (str.charAt(i)) {
                // NUL characters are dropped entirely.
                case 0:
                    break;
                case '\b':
                    retval.append("\\b");
                    break;
                case '\t':
                    retval.append("\\t");
                    break;
                case '\n':
                    retval.append("\\n");
                    break;
                case '\f':
                    retval.append("\\f");
                    break;
                case '\r':
                    retval.append("\\r");
                    break;
                case '\"':
                    retval.append("\\\"");
                    break;
                case '\'':
                    retval.append("\\\'");
                    break;
                case '\\':
                    retval.append("\\\\");
                    break;
                default:
                    char ch = str.charAt(i);
                    if (ch >= ' ' && ch <= '~') {
                        retval.append(ch);
                    } else {
                        String s = "0000" + Integer.toString(ch, 16);
                        retval.append("\\u" + s.substring(s.length() - 4, s.length()));
                    }
                    break;
            }
        }
        return retval.toString();
    }

}
