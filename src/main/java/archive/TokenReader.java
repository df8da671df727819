/*
 * Reads tokens from a Reader into token, which is null once input ends. The constructor reads the
 * first token at once; hasNext reads another only when pending is set, clearing it first, and
 * reports false if reading throws. In word mode a token is a run of letters and digits that may
 * hold single hyphens and one dot after leading digits; all-digit tokens skip the length bounds
 * from TokenSettings but need allowDecimal.
 */
package archive;

import java.io.IOException;
import java.io.Reader;

/**
 * Class for reading tokens from a character stream, similar to using a {@link
 * java.util.StringTokenizer} to parse data from a {@link java.io.BufferedReader}.
 *
 *
 * @see TokenSettings
 */
public final class TokenReader
{

    private Reader reader = null;

    private TokenSettings settings = new TokenSettings();

    String token;

    boolean pending;

    public TokenReader()
    {
        reader = null;
    }

    public TokenReader(Reader rdr) throws IOException
    {
        this.reader = rdr;
        if (this.reader == null) {
            this.token = null;
        } else {
            readToken(false);
        }
        this.pending = false;
    }

    public final boolean hasNext()
    {
        if (pending) {
            pending = false;
            try {
                readToken(false);
            } catch (Throwable e) {
                return false;
            }
        }
        return token != null;
    }


    /**
     * Reads the next token; in whitespace mode a token runs up to the end of the line.
     */
    void readToken(boolean whitespaceTokens) throws IOException
    {

        boolean keepGoing = true;
        while (keepGoing) {
            token = null;
            int c;

            //  Skip non-word characters
            boolean canParseDecimal = true;
            // Leading non-word characters are skipped; end of input here leaves token null.
            while ((c = reader.read()) != -1 && !isWordChar(c, false)) {
            }
            if (c == -1) {
                return;
            }

            StringBuffer sb = new StringBuffer(128);
            boolean sawHyphen = false;
            while (true) {
                // canParseDecimal stays true only while every character so far is a digit, so
                // "2024" is numeric but "12-3" is not.
                canParseDecimal &= Character.isDigit((char) c);
                sb.append((char) c);
                // End of input ends the token and stops the outer loop, so this token is the last
                // one returned.
                if ((c = reader.read()) == -1) {
                    keepGoing = false;
                    break;
                }
                // A first hyphen is kept and read past; a second in a row removes the first and
                // ends the token, so "a--b" gives "a" and later "b", while "well-known" stays
                // whole.
                if (!whitespaceTokens && c == '-') {
                    if (!sawHyphen) {
                        sawHyphen = true;
                        continue;
                    }
                    sb.deleteCharAt(sb.length() - 1);
                    break;
                }
                // A dot is kept only after all-digit text; appending it clears canParseDecimal, so
                // a second dot ends the token, e.g. "3.14.5" gives "3.14", which then counts as
                // non-numeric.
                if (!whitespaceTokens && c == '.') {
                    if (canParseDecimal) {
                        continue;
                    }
                    break;
                }
                if (isWordChar(c, whitespaceTokens)) {
                    sawHyphen = false;
                } else {
                    // Kill trailing hyphen
                    if (!whitespaceTokens && sawHyphen) {
                        sb.deleteCharAt(sb.length() - 1);
                    }
                    break;
                }
            }

            token = sb.toString();
            // A token failing the length bounds, or a numeric one when allowDecimal is false, is
            // discarded and the outer loop reads the next one.
            if (whitespaceTokens || canParseDecimal || token.length() >= settings.minLength && token.length() <= settings.maxLength) {
                if (whitespaceTokens || !canParseDecimal || settings.allowDecimal) {
                    keepGoing = false;
                }
            }
        }

    }

    /**
     * In whitespace mode only CR and LF end a token, making it the rest of the line; otherwise
     * word characters are those Character.isLetterOrDigit accepts.
     */
    private boolean isWordChar(int i, boolean useWhitespaceMode) {
        if (useWhitespaceMode) {
            if (i == '\r' || i == '\n') {
                return false;
            }
            return true;
        }
        TokenSettings tokenSettings = this.settings;

        return Character.isLetterOrDigit((char) i);
    }

}
