package archive;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The tokenizer of a profile language, reading a {@link CharStream}; import profiles use it with
 * ParserConstants.tokenImage, export profiles with Tokens.TOKEN_IMAGES. A token's kind is its
 * index in the language's image table: each quoted image is a keyword or symbol, and the other
 * tokens are of the kinds
 * <DOUBLE_QUOTED_STRING>, <WHOLE_NUMBER>, <DECIMAL_NUMBER>, <HEXSTRING> (0x and hex digits),
 * <IDENTIFIER> (a word that is no keyword) and <UNEXPECTED_CHAR> (also an unterminated string or
 * comment). Blanks and comments are skipped.
 */
public final class ProfileTokenManager {

    private final CharStream input;
    private final Map literals = new HashMap();
    private final int string, whole, decimal, identifier, hexString, unexpected;

    public ProfileTokenManager(CharStream input, String[] tokenImage) {
        this.input = input;
        for (int k = 0; k < tokenImage.length; k++) {
            String image = tokenImage[k];
            // Only quoted images longer than two characters become literals, stored without
            // quotes: "\"profile\"" is stored as profile.
            if (image.length() > 2 && image.charAt(0) == '"') {
                this.literals.put(image.substring(1, image.length() - 1), Integer.valueOf(k));
            }
        }
        // All six images must be in the table, or construction fails with
        // IllegalArgumentException.
        this.string = kindOf(tokenImage, "<DOUBLE_QUOTED_STRING>");
        this.whole = kindOf(tokenImage, "<WHOLE_NUMBER>");
        this.decimal = kindOf(tokenImage, "<DECIMAL_NUMBER>");
        this.identifier = kindOf(tokenImage, "<IDENTIFIER>");
        this.hexString = kindOf(tokenImage, "<HEXSTRING>");
        this.unexpected = kindOf(tokenImage, "<UNEXPECTED_CHAR>");
    }

    /**
     * The kind of a token image, such as "<IDENTIFIER>" or "\"profile\"".
     */
    public static int kindOf(String[] tokenImage, String image) {
        for (int k = 0; k < tokenImage.length; k++) {
            if (tokenImage[k].equals(image)) return k;
        }
        throw new IllegalArgumentException("No token " + image);
    }

    /**
     * The next token; at the end of the input a token of kind 0 (<EOF>) placed on the last
     * character.
     */
    public final Token2 getNextToken() throws IOException {
        char c;
        for (;;) {
            try {
                c = this.input.beginToken();
            } catch (IOException eof) {
                Token2 t = new Token2();
                t.kind = 0;
                t.image = "";
                t.beginLine = t.endLine = Math.max(1, this.input.getEndLine());
                t.beginColumn = t.endColumn = Math.max(1, this.input.getEndColumn());
                return t;
            }
            if (c == ' ' || c == '\t' || c == '\n' || c == '\r' || c == '\f') continue;
            // A '/' not followed by '*' is pushed back and lexed as a symbol.
            if (c == '/') {
                int n = read();
                if (n == '*') {
                    if (!skipComment()) return token(this.unexpected, "/*");
                    continue;
                }
                unread(n);
            }
            break;
        }
        if (c == '"') {
            int n;
            while ((n = read()) != '"') {
                // An unterminated string gives UNEXPECTED_CHAR with the image of a single quote.
                if (n == -1) return token(this.unexpected, "\"");
                // A backslash skips the next character, so an escaped quote does not end the
                // string.
                if (n == '\\') read();
            }
            return token(this.string, null);
        }
        if (Character.isDigit(c)) {
            int n = read();
            if (c == '0' && (n == 'x' || n == 'X')) {
                int h = read();
                if (Character.digit(h, 16) != -1) {
                    while (Character.digit(h = read(), 16) != -1) {
                    }
                    unread(h);
                    return token(this.hexString, null);
                }
                // "0x" with no hex digit falls back to a number: "0xg" gives the whole number "0",
                // and then "xg" is lexed as an identifier.
                unread(h);
            }
            while (Character.isDigit(n)) {
                n = read();
            }
            // "1.5" is decimal, but "12." gives the whole number "12" and leaves the '.' for the
            // next token.
            if (n == '.') {
                int d = read();
                if (Character.isDigit(d)) {
                    while (Character.isDigit(d = read())) {
                    }
                    unread(d);
                    return token(this.decimal, null);
                }
                unread(d);
            }
            unread(n);
            return token(this.whole, null);
        }
        if (Character.isLetter(c) || c == '_') {
            int n;
            // '-' and '.' may appear inside a word, so "a-b.c" is one token. A keyword must match
            // the whole word, so "profile.x" is an identifier.
            while ((n = read()) != -1 && (Character.isLetterOrDigit(n) || n == '_' || n == '-' || n == '.')) {
            }
            unread(n);
            Integer k = (Integer) this.literals.get(this.input.getImage());
            return token(k == null ? this.identifier : k.intValue(), null);
        }
        // Two-character symbols are tried before single ones; no longer symbol is ever matched.
        int n = read();
        if (n != -1) {
            Integer k = (Integer) this.literals.get(new String(new char[] { c, (char) n }));
            if (k != null) return token(k.intValue(), null);
        }
        // At the end of input nothing was read ahead, and unread does nothing.
        unread(n);
        Integer k = (Integer) this.literals.get(String.valueOf(c));
        return token(k == null ? this.unexpected : k.intValue(), null);
    }

    /**
     * The next character, or -1 at the end of the input.
     */
    private int read() throws IOException {
        try {
            // Every IOException from readChar is taken as the end of input.
            return this.input.readChar();
        } catch (IOException eof) {
            return -1;
        }
    }

    /**
     * Reads up to the end of a comment; false when the input ends first.
     */
    private boolean skipComment() throws IOException {
        int n = read();
        while (n != -1) {
            int m = read();
            if (n == '*' && m == '/') return true;
            n = m;
        }
        return false;
    }

    /**
     * Steps back over a character read past the token, unless the input had ended.
     */
    private void unread(int n) {
        // Backs up exactly one character.
        if (n != -1) this.input.backup(1);
    }

    private Token2 token(int kind, String image) {
        Token2 t = new Token2();
        t.kind = kind;
        // A null image takes the text read since beginToken.
        t.image = image == null ? this.input.getImage() : image;
        t.beginLine = this.input.getBeginLine();
        t.beginColumn = this.input.getBeginColumn();
        t.endLine = this.input.getEndLine();
        t.endColumn = this.input.getEndColumn();
        return t;
    }
}
