package archive;

import java.nio.charset.StandardCharsets;

/**
 * Base64 encoding on top of java.util.Base64.
 */
public final class Base64 {

    private Base64() {
    }

    /**
     * The UTF-8 bytes of s, encoded on one line (e.g. HTTP Basic credentials).
     */
    public static String encode(String s) {
        // Always one line, with no line breaks, whatever the length.
        return encode(s.getBytes(StandardCharsets.UTF_8), false);
    }

    /**
     * With lineBreaks, the text is cut into lines of 64 characters, as in PEM.
     */
    public static String encode(byte[] data, boolean lineBreaks) {
        // The MIME encoder inserts '\n' after every 64 output characters, but not after the last
        // line. The plain encoder never breaks lines.
        java.util.Base64.Encoder encoder = lineBreaks
                ? java.util.Base64.getMimeEncoder(64, new byte[] { '\n' })
                : java.util.Base64.getEncoder();
        return encoder.encodeToString(data);
    }
}
