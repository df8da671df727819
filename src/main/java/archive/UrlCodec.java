package archive;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;

/**
 * <strong>Static functions for encoding or parsing URL query data.</strong>
 *
 *
 */
public final class UrlCodec
{

    static {
        // Looks up the UTF-8 charset once when the class loads, so a missing charset fails here
        // rather than later.
        Charset.forName("utf8");
    }

    public static String escapeSpecial(String text)
    {
        // Sized for twice the input, though each escaped character takes three output characters.
        StringBuilder sb = new StringBuilder(text.length() << 1);
        int i, l = text.length();
        char c;
        for (i = 0; i < l; i++) {
            switch (c = text.charAt(i)) {
                case '?':
                    sb.append("%3F");
                    break;
                case '%':
                    sb.append("%25");
                    break;
                case ';':
                    sb.append("%3B");
                    break;
                case ' ':
                    sb.append("%20");
                    break;
                default:
                    sb.append(c);
                    break;
            }
        }
        return sb.toString();
    }

    /**
     * Decode URL form element
     *
     */
    public static String decodeParam(String p)
    {

        int l, i;
        char c;

        StringBuilder buff = new StringBuilder(p.length());
        for (i = 0, l = p.length(); i < l; i++) {
            c = p.charAt(i);
            switch (c) {
                case '+':
                    c = ' ';
                    break;

                case '%':
                    // Reads the two hex digits after each '%' of a run as UTF-8 bytes; a '%' closer
                    // than two characters to the end throws, as do non-hex digits.
                    byte[] bytes = new byte[(l - i) / 3 + 1];
                    int n = 0;
                    do {
                        bytes[n++] = (byte)Integer.parseInt(p.substring(i + 1, i + 3), 16);
                        i += 3;
                    } while (i < l && p.charAt(i) == '%');
                    buff.append(new String(bytes, 0, n, Charset.forName("UTF-8")));
                    i--;
                    continue;
            }
            buff.append(c);
        }

        // An empty result is returned as null, so "" decodes to null.
        if (buff.length() == 0) {
            p = null;
        } else {
            p = buff.toString();
        }
        return p;
    }

    /**
     * Split a query <strong>(e.g., &quot;a=1&amp;b=2&amp;c=Hi%20there&quot;...)</strong> into its parameter entries.
     *
     * @param input       query to be split
     * @param splitChar   text which separates each set
     */
    public static Collection splitParams(String input, char splitChar)
    {
        if (input == null)
            return null;

        Collection buffer = new ArrayList();
        // Entries are split on the given splitChar.
        ParamScanner scanner = new ParamScanner(input, splitChar);

        while (scanner.hasMore()) {
            buffer.add(scanner.next());
        }
        return buffer;
    }
}
