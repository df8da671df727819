package archive;

import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.Inflater;

/**
 * Reads from a data source through a buffer, optionally inflating the content,
 * and keeps a CRC32 checksum of what was read. Can read primitive data types
 * as well as UTF-8 encoded strings.
 */
final class DecompressingReader extends MetaInputStream
{
  private MetaInputStream source;
  private SnapshotTool buffer;
  private long position, limit;
  private byte[] scratch;

  private CRC32 checksum;
  private boolean closeSource;
  private Inflater inflater;

  //  -------------------------- PUBLIC CONSTRUCTORS -------------------------

  public DecompressingReader(MetaInputStream source)
  {
    this(source, false);
  }


  private DecompressingReader(MetaInputStream source, boolean seekable)
  {
    this.source = source;

    position = 0;

    limit = -1;

    buffer = new SnapshotTool(source);

    scratch = new byte[8];

    this.checksum = new CRC32();

    this.inflater = null;

    this.closeSource = false;
  }

  //  -------------------------- METHODS -------------------------

  @Override
  public final boolean isSeekable()
  {
    if (inflater == null)
      return source.isSeekable();

    return false;
  }


  @Override
  public final long position() throws IOException
  {
    return source.position();
  }

  /**
   * Skips to byte position 'offset' inside a stream.
   *
   * @param offset a byte offset to seek to
   *
   * @throws java.io.IOException if the stream is compressed
   * @return the new position
   */

  @Override
  public final long seek(long offset)
  {
    try {
      if (!isSeekable())
        throw new IOException("Cannot seek in compressed stream");

      if (offset == source.position())
        return offset;

      offset = source.seek(offset);

      checksum = null;
      buffer.reset();

      return offset;
    }
    catch (Throwable undeclared) {
      throw rethrow(undeclared);
    }
  }


  public final long skipTo(long offset) throws IOException
  {
    if (offset == source.position())
      return offset;

    offset = source.seek(offset);

    if (inflater != null)
      inflater.reset();

    if (checksum != null)
      checksum.reset();

    buffer.reset();

    return offset;
  }


  public final void enableInflation()
  {
    inflater = new Inflater();

    // ENABLE BUFFERING

    buffer.buffer = new byte[4096];
  }

  //  ------------------ TYPED READ ---------------------

  public final boolean readBoolean() throws IOException
  {
    buffer.readFully(scratch, 0, 1, true);

    return scratch[0] != 0;
  }


  public final String readString() throws IOException
  {
    int len = readInt();

    if (len == 0)
      return null;

    byte[] data = new byte[len];

    buffer.readFully(data, 0, len, true);

    return new String(data, "UTF-8");
  }


  public final int readInt() throws IOException
  {
    buffer.readFully(scratch, 0, 4, true);

    return ByteUtil.readInt(scratch, 0);
  }


  public final long readLong() throws IOException
  {
    buffer.readFully(scratch, 0, 8, true);

    return ByteUtil.readLong(scratch, 0);
  }


  public final boolean isChecksummed()
  {
    return (checksum != null);
  }


  @Override
  public final Long getLength() throws IOException
  {
    // FORCE ENTIRE STREAM READ TO COMPLETE THE CHECKSUM

    if (inflater != null) {
      while (!inflater.finished())
        readInternal(scratch, 0, scratch.length);
    }

    return checksum == null ? null : checksum.getValue();
  }


  public final void rewindTo(long newLimit)
  {
    position = 0;
    limit = newLimit;

    if (checksum != null)
      checksum.reset();

    if (inflater != null)
      inflater.reset();
  }

  //  ------------------- TRADITIONAL READ -------------------------

  /**
   * Can read any byte value 0..255
   *
   * @throws java.io.IOException if an I/O error occurs
   */

  @Override
  public final int read() throws IOException
  {
    int bytesRead;

    do
      bytesRead = read(scratch, 0, 1);
    while (bytesRead == 0);

    if (bytesRead == -1)
      return -1;

    int result;

    if ((result = (int)scratch[0]) < 0)
      result += 256;

    return result;

  }


  /**
   * Repeats reads until at least one byte or the end of the stream is reached.
   *
   * @throws java.io.IOException if an I/O error occurs
   */

  @Override
  public final int read(byte[] b, int offset, int length) throws IOException
  {
    int bytesRead;
    do
      bytesRead = readInternal(b, offset, length);
    while (bytesRead == 0);

    return bytesRead;
  }


  private int readInternal(byte[] b, int offset, int length) throws IOException
  {
    if (limit >= 0 && position >= limit && (inflater == null || inflater.finished()))
      return -1;

    if (limit >= 0 && position + length > limit)
      length = (int)(limit - position);

    if (inflater == null) {
      int bytesRead = buffer.readFully(b, offset, length, false);

      if (bytesRead == -1)
        return -1;

      if (bytesRead == 0)
        return 0;

      if (checksum != null)
        checksum.update(b, offset, bytesRead);
      position += bytesRead;

      return bytesRead;
    }

    if (inflater.finished())
      return -1;

    // FEED THE INFLATER FROM THE BUFFER

    if (inflater.needsInput()) {
      buffer.fill();
      inflater.setInput(buffer.buffer, buffer.position, buffer.available());
      buffer.position += buffer.available();
    }

    try {
      int inflated;

      if ((inflated = inflater.inflate(b, offset, length)) > 0) {
        if (checksum != null)
          checksum.update(b, offset, inflated);
        position += inflated;
      }

      if (inflater.finished()) {
        int remaining = inflater.getRemaining();
        // RETURN UNUSED INPUT TO THE BUFFER
        if (remaining != 0)
          buffer.position -= remaining;
      }

      return inflated;
    }
    catch (Throwable th) {
      throw new IOException(th.getMessage());
    }
  }


  @Override
  public final long remaining()
  {
    return -1;
  }


  @Override
  public final long totalLength()
  {
    return -1;
  }

  //  ------------------------------- UTILITIES --------------------------------

  /**
   * Releases the source; closes it only if configured to do so.
   *
   * @throws java.io.IOException
   */

  @Override
  public final void close() throws IOException
  {
    if (source == null)
      return;

    if (closeSource)
      source.close();

    source = null;
  }


  // THROWS A CHECKED EXCEPTION WITHOUT DECLARING IT
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    throw (T)thrown;
  }
}
