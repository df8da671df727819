package archive;

import java.io.IOException;
import java.io.InputStream;

/** Reads a stream of chunks, each preceded by a 4-byte length header. A chunk
  *  length of -1 marks the end of the stream.<p>
  *
  * A chunk length below -1 causes an IOException to be thrown.
  */
public final class ChunkDecoder
  extends InputStream
{
  
  // Constructor
  // ****************************************************************************
  public ChunkDecoder(InputStream source)
  {
    // With no limit, only the -1 marker ends the stream.
    this(source, Long.MAX_VALUE);
  }

  private ChunkDecoder(InputStream source, long limit)
  {
    this.chunkHeader      = new byte[4];

    this.source           = source;

    // Starting at 0 makes the first read fetch a chunk header.
    this.remainingInChunk = 0;

    this.limit            = Long.MAX_VALUE;
  }


  // InputStream Interface
  //***************************************************************************
  public final int available()
    throws IOException
  {
    // -1 is the terminal state after the end marker has been read.
    if (this.remainingInChunk == -1) return 0; /* Stream is complete */

    // An exhausted chunk makes available() read the next header, which consumes four bytes from
    // the source.
    if (this.remainingInChunk == 0) {
      this.remainingInChunk = this.readChunkHeader();

      if (this.remainingInChunk == -1) return 0;
    }
    // Reports only what remains in the current chunk. It may block while reading the next header.
    return this.remainingInChunk;
  }

  public final int read()
    throws IOException
  {
    // The end state is sticky: once the marker is read, every later read returns -1 without
    // touching the source.
    if (this.remainingInChunk == -1) return -1;

    // A loop, so zero-length chunks are skipped until data or the end marker appears.
    while (this.remainingInChunk == 0) {
      this.remainingInChunk = this.readChunkHeader();

      if (this.remainingInChunk == -1) return -1; // Stream is complete
    }
    int b;

    // At source end of file, -1 is returned without marking the stream complete.
    if ((b = this.source.read()) != -1) {
      this.remainingInChunk -= 1;
      // position counts header bytes as well as data, to compare against limit.
      this.position         += 1;
    }
    return b;
  }

  public final int read(byte buf[], int off, int len)
    throws IOException
  {
    if (this.remainingInChunk == -1) return -1;

    // As in read(), empty chunks are skipped until data or the end marker appears.
    while (this.remainingInChunk == 0) {
      this.remainingInChunk = this.readChunkHeader();

      if (this.remainingInChunk == -1) return -1; // Stream is complete
    }
    // Reads never cross a chunk boundary. For example, with 10 bytes left in the chunk and len
    // 100, at most 10 are returned.
    if (len > this.remainingInChunk) len = this.remainingInChunk;

    int nread = this.source.read(buf, off, len);
    this.remainingInChunk -= nread;
    this.position         += nread;

    return nread;
  }


  // Helpers
  //***************************************************************************
  private int readChunkHeader()
    throws IOException
  {
    // If the limit has been reached, then signal an end-to-stream immediately.
    //
    if (this.position >= this.limit) return -1;


    // Otherwise read and decode the chunk header.
    //
    Util.readFully(this.source, this.chunkHeader);

    // An invalid chunk-header can't be skipped, so we simply throw an exception.
    //
    int chunkSize;

    // -1 marks the end of the stream. Lower values cannot be skipped past, so they fail.
    if ((chunkSize = ByteUtil.readInt(this.chunkHeader, 0)) < -1)
    {
      throw new IOException("Invalid chunk length found (at offset="+this.position+"): "+chunkSize);
    }
    // The position counts header bytes as well as data, so the limit covers both.
    this.position += 4;

    return chunkSize;
  }


  // Private
  // ****************************************************************************
  private byte[]      chunkHeader;
  private InputStream source;
  /**
   * Bytes left in the current chunk: 0 when a header is due, -1 once the end marker has been read.
   */
  private int         remainingInChunk;
  private long        limit;
  /**
   * Bytes consumed from the source, headers included. Starts at 0.
   */
  private long        position;
}
