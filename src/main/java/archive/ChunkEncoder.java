package archive;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Each write call becomes one chunk: a 4-byte length written by ByteUtil.writeInt, then the data.
 * Close appends -1, the end marker that ChunkDecoder reads.
 */
public final class ChunkEncoder
  extends OutputStream
{

  // Constructor
  //***************************************************************************
  public ChunkEncoder(OutputStream os)
  {
    this.header = new byte[4];
    this.out    = os;
  }

  // OutputStream Interface
  //***************************************************************************
  public final void write(int b)
    throws IOException
  {
    // Each single byte costs 5 bytes of output.
    this.writeChunkHeader(1);

    this.out.write(b);
  }

  public final void write(byte buf[], int off, int len)
    throws IOException
  {
    // A write with len 0 produces a zero-length chunk header.
    this.writeChunkHeader(len);

    this.out.write(buf, off, len);
  }

  private void writeChunkHeader(int len)
   throws IOException
  {
    // Output chunk size
    //
    ByteUtil.writeInt(this.header, 0, len);
    this.out.write(this.header);
  }

  public final void close()
    throws IOException
  {
    // Only the first close writes the end marker and closes the target. Later calls do nothing.
    if (this.out != null) {
      this.writeChunkHeader(-1);
      this.out.close();
      this.out = null;
    }
  }

  // Private
  // ****************************************************************************
  private OutputStream out;
  private byte[]       header;
}
