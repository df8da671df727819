/*
 * Decodes a byte stream as characters, taking the charset from a leading byte-order mark when one
 * is present and from the caller's hint otherwise. The constructor peeks at up to four bytes
 * through a pushback stream and matches them against the known marks. It pushes back every probed
 * byte that is not part of the matched mark, then wraps the stream in an InputStreamReader. read
 * and close simply forward to that reader.
 */
package archive;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.io.Reader;

// uses the byte-order mark when present, otherwise the given charset

public final class BomAwareReader extends Reader {

  private static byte[] utf8Bom = {
                                  (byte) 0xEF, (byte) 0xBB, (byte) 0xBF};
  private static byte[] utf16BeBom = {
                                     (byte) 0xFE, (byte) 0xFF};
  private static byte[] utf16LeBom = {
                                     (byte) 0xFF, (byte) 0xFE};
  private static byte[] utf32BeBom = {0, 0,
                                     (byte) 0xFE, (byte) 0xFF};
  private static byte[] utf32LeBom = {(byte) 0xFF, (byte) 0xFE, 0, 0};

  private Reader reader;

  public BomAwareReader(InputStream in, String charsetHint) throws IOException {
    // Four bytes of pushback are enough to return the whole probe when no mark matches.
    PushbackInputStream pis = new PushbackInputStream(in, 4);

    byte[] probe = new byte[4];
    int len = readFully(pis, probe);

    String charset = null;

    if (len > 0) {
      // UTF-32 marks are tested first because the UTF-32LE mark begins with the same two bytes as
      // the UTF-16LE mark; a four-byte match consumes the whole probe, so nothing is pushed back.
      if (startsWith(probe, len, utf32BeBom))
        charset = "UTF-32BE";
      else if (startsWith(probe, len, utf32LeBom))
        charset = "UTF-32LE";
      else if (startsWith(probe, len, utf16BeBom)) {
        charset = "UTF-16BE";
        pis.unread(probe, 2, len - 2);
      }
      else if (startsWith(probe, len, utf16LeBom)) {
        charset = "UTF-16LE";
        pis.unread(probe, 2, len - 2);
      }
      else if (startsWith(probe, len, utf8Bom)) {
        charset = "UTF-8";
        pis.unread(probe, 3, len - 3); // strip utf8 bom
      }
      else {
        pis.unread(probe, 0, len);
      }
    }

    if (charset == null)
      charset = charsetHint;

    reader = new InputStreamReader(pis, charset);
  }

  private static boolean startsWith(byte[] buf, int len, byte[] bom) {
    if (len < bom.length)
      return false;
    for (int i = 0; i < bom.length; i++) {
      if (buf[i] != bom[i])
        return false;
    }
    return true;
  }

  /**
   * Returns how many bytes were read, fewer than four only when the stream ends first; for
   * example, a two-byte stream yields 2.
   */
  private static int readFully(PushbackInputStream pis, byte[] buf) throws IOException {
    int total = 0;
    int left = buf.length;
    while (left > 0) {
      int read = pis.read(buf, total, left);
      if (read == -1)
        return buf.length - left;
      left -= read;
      if (left == 0)
        break;
      total += read;
    }
    return buf.length;
  }

  public final void close() throws IOException {
    reader.close();
  }

  public final int read(char[] buf, int ofs, int len) throws IOException {
    return reader.read(buf, ofs, len);
  }

}
