/*
 * Splits a parameter string into HeaderEntry key/value pairs one at a time; position is the cursor
 * that next advances and hasMore tests. An entry is a trimmed key, optionally followed by '=' and
 * a value that runs to the next separator or, when it opens with a double quote, to the closing
 * quote, so it may contain the separator. Values pass through UrlCodec.decodeParam.
 */
package archive;

/**
 * Very quick 'n' dirty data parsing methods.
 * <p>
 * @see UrlCodec#splitParams(String, char)
 *
 */
final class ParamScanner
{

    private String input;
    private char separator;
    private int position;

    public ParamScanner(String data, char sep)
    {
        this.input = data;
        this.separator = sep;
        this.position = 0;
    }

    public final boolean hasMore()
    {
        if (position < input.length())
            return true;
        return false;
    }

    public final HeaderEntry next()
    {
        if (!hasMore())
            return null;

        String key = null;
        String value = null;
        boolean foundSeparator = false;
        boolean foundText = false;
        int start = position;

        // Read until '=' or the separator
        while (position < input.length()) {
            char c;
            // The first '=' ends the key; reaching a separator or the end of input first gives a
            // bare key with a null value, e.g. "flag;a=1" yields flag first.
            if ((c = input.charAt(position++)) == '=') {
                foundSeparator = true;
                break;
            } else if (c == separator) {
                foundText = true;
                break;
            }
        }

        if (foundSeparator) {
            if (position <= input.length()) {
                key = input.substring(start, position - 1).trim();
            }

            // Read until next key delimiter
            start = position;
            boolean foundStart = false;
            boolean hasQuote = false;
            boolean ended = false;
            // If '=' is the last character the value stays null; an empty value such as "a=;" also
            // ends up null, since decodeParam returns null for empty text.
            if (position < input.length()) {
                foundStart = true;
                while (position < input.length())
                {
                    char c;
                    if ((c = input.charAt(position++)) == '"') {
                        // Only a quote at the value's first character opens quoting, and start
                        // moves past it; a later quote closes it, while quotes in an unquoted
                        // value stay as text.
                        if (foundStart) {
                            hasQuote = true;
                            foundStart = false;
                            start++;
                            continue;
                        } else if (hasQuote) {
                            ended = true;
                            break;
                        }
                    } else if (c == separator && !hasQuote) {
                        ended = true;
                        break;
                    }
                    foundStart = false;
                }

                int end = ended ? position-1 : position;
                value = input.substring(start, end);
                value = UrlCodec.decodeParam(value);
            }
        } else {
            // Chop trailing separator
            int end = foundText ? position-1 : position;
            key = input.substring(start, end).trim();
            value = null;
        }
        return new HeaderEntry(key, value);
    }
}
