package archive;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads a tar stream (ustar, with GNU long names and pax path records): next() moves to the next
 * entry and the read methods return the data of the current entry only.
 */
final class EntryReader extends InputStream
{
  private final InputStream in;
  /**
   * One header block, reused for every header. string() and number() read their fields from it.
   */
  private final byte[] block = new byte[512];
  /**
   * Data bytes of the current entry that read() has not returned yet.
   */
  private long remaining;
  /**
   * Zero bytes after the data up to the next 512-byte boundary. next() skips them together with
   * any unread data.
   */
  private long padding;

  EntryReader(InputStream in)
  {
    this.in = in;
  }

  /**
   * Skips what is left of the current entry and reads the next header. Returns null at an
   * end-of-archive (zero) block or at the end of the stream.
   */
  public final EntryHeader next() throws IOException
  {
    String longName = null;
    while (true) {
      // Skipping the rest of the data first lets callers read part of an entry, or none of it,
      // before moving on.
      skipFully(remaining + padding);
      // Cleared so that a later pass of the loop, after a long-name record, does not skip the same
      // bytes again.
      remaining = padding = 0;
      if (!readBlock())
        return null;
      boolean zero = true;
      // A block of all zero bytes ends the archive. Tar writes two such blocks, but only the first
      // is read.
      for (int i = 0; i < 512 && zero; i++)
        zero = block[i] == 0;
      if (zero)
        return null;
      // The size field is 12 bytes at offset 124, the typeflag is the byte at 156.
      long size = number(124, 12);
      char type = (char) block[156];
      if (type == 'L' || type == 'x') {
        // A GNU long name or a pax record names the entry that follows.
        byte[] data = new byte[(int) size];
        // The record's data is padded to 512 bytes like any entry's, hence the skip after it.
        readFully(data);
        skipFully(pad(size));
        String text = new String(data, StandardCharsets.UTF_8);
        // A GNU long name ends at its first NUL. A pax record without a path keeps any name read
        // before it.
        if (type == 'L')
          longName = text.indexOf('\0') >= 0 ? text.substring(0, text.indexOf('\0')) : text;
        else
          longName = paxPath(text, longName);
        // The real header follows, and longName carries over into that pass.
        continue;
      }
      // Global pax headers and GNU long link names are skipped. A long link name never replaces
      // the entry name.
      if (type == 'g' || type == 'K') {
        skipFully(size + pad(size));
        continue;
      }
      String name = longName;
      if (name == null) {
        // The name is 100 bytes at offset 0. The 155-byte prefix at 345 is used only when the
        // magic at 257 reads "ustar".
        name = string(0, 100);
        String prefix = string(345, 155);
        if (prefix.length() > 0 && "ustar".equals(string(257, 5)))
          name = prefix + "/" + name;
      }
      boolean noData = type == '1' || type == '2' || type == '5';
      // Links and directories get zero data whatever their size field says, so read() returns -1
      // for them at once.
      remaining = noData ? 0 : size;
      padding = noData ? 0 : pad(size);
      return new EntryHeader(name, remaining, type);
    }
  }

  @Override
  public final int read() throws IOException
  {
    byte[] b = new byte[1];
    // The mask makes byte 0xFF come back as 255 rather than -1, which would mean end of entry.
    return read(b, 0, 1) == -1 ? -1 : b[0] & 0xFF;
  }

  @Override
  public final int read(byte[] b, int off, int len) throws IOException
  {
    if (remaining <= 0)
      return -1;
    // The cap keeps a read from running into the padding or the next header.
    int n = in.read(b, off, (int) Math.min(len, remaining));
    if (n == -1)
      throw new EOFException("Unexpected end of tar stream");
    remaining -= n;
    return n;
  }

  @Override
  public final void close() throws IOException
  {
    in.close();
  }

  private static long pad(long size)
  {
    // For size 700: 700 % 512 = 188, and 512 - 188 = 324 padding bytes. For size 1024 the outer %
    // 512 turns 512 into 0.
    return (512 - size % 512) % 512;
  }

  private static String paxPath(String records, String current)
  {
    // Each record is "<length> <key>=<value>\n".
    for (String line : records.split("\n")) {
      int sp = line.indexOf(' ');
      int eq = line.indexOf('=');
      // The key lies between the first space and the first '='. The value runs to the end of the
      // line, whose newline split has removed.
      if (sp > 0 && eq > sp && line.substring(sp + 1, eq).equals("path"))
        return line.substring(eq + 1);
    }
    return current;
  }

  private boolean readBlock() throws IOException
  {
    int n = 0;
    while (n < 512) {
      int r = in.read(block, n, 512 - n);
      if (r == -1) {
        // End of stream before any byte of a block ends the archive. End in mid-block means a
        // cut-off stream.
        if (n == 0)
          return false;
        throw new EOFException("Unexpected end of tar stream");
      }
      n += r;
    }
    return true;
  }

  private void readFully(byte[] data) throws IOException
  {
    for (int n = 0; n < data.length; ) {
      int r = in.read(data, n, data.length - n);
      if (r == -1)
        throw new EOFException("Unexpected end of tar stream");
      n += r;
    }
  }

  private void skipFully(long n) throws IOException
  {
    byte[] buf = new byte[4096];
    while (n > 0) {
      int r = in.read(buf, 0, (int) Math.min(buf.length, n));
      if (r == -1)
        throw new EOFException("Unexpected end of tar stream");
      n -= r;
    }
  }

  private String string(int off, int len)
  {
    int end = off;
    // A field ends at its first NUL or at its full width, whichever comes first.
    while (end < off + len && block[end] != 0)
      end++;
    return new String(block, off, end - off, StandardCharsets.UTF_8);
  }

  /**
   * An octal field, or a base-256 one when its first byte has the high bit set.
   */
  private long number(int off, int len)
  {
    if ((block[off] & 0x80) != 0) {
      // The high bit only marks base-256 and is dropped. The remaining bytes form a big-endian
      // number.
      long v = block[off] & 0x7F;
      for (int i = 1; i < len; i++)
        v = (v << 8) | (block[off + i] & 0xFF);
      return v;
    }
    String s = string(off, len).trim();
    // A blank field counts as 0. Spaces around the octal digits are trimmed, so "0000644 " parses.
    return s.isEmpty() ? 0 : Long.parseLong(s, 8);
  }
}
