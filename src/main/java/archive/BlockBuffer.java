/*
 * Reads an input stream in fixed-size blocks by filling a byte buffer of bufferSize bytes at a
 * time and handing out a copy of one blockSize slice per readBlock call. With an input, the
 * constructor sets blockIndex to blocksPerBuffer, so the first readBlock runs fillBuffer. Each
 * fill resets blockIndex to 0, and each readBlock advances it by one block. Without an input,
 * reads throw IOException.
 */
package archive;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public final class BlockBuffer {
  private int blocksPerBuffer;
  private int bufferSize;
  private byte[] buffer;
  int blockSize;
  int blockIndex;
  int blocksRead;
  InputStream input;
  private OutputStream output;
  private boolean closed;

  public BlockBuffer(InputStream input, int bufferSize, int blockSize) {
    this.input = input;
    this.output = null;
    this.closed = false;
    this.bufferSize = bufferSize;
    this.blockSize = blockSize;
    // Integer division: bufferSize 10240 and blockSize 512 give 20 blocks, and any bytes past the
    // last whole block are filled but never returned. A blockSize of zero throws
    // ArithmeticException here.
    this.blocksPerBuffer = this.bufferSize / this.blockSize;
    this.buffer = new byte[this.bufferSize];
    if (this.input != null) {
      // Starts at -1 so the first successful fill brings it to 0.
      this.blocksRead = -1;
      this.blockIndex = this.blocksPerBuffer;
    } else {
      this.blocksRead = 0;
      this.blockIndex = 0;
    }

  }

  public final byte[] readBlock() throws IOException {
    if (this.input == null) {
      throw new IOException("reading from an output buffer");
    } else {
      if (this.blockIndex >= this.blocksPerBuffer) {
        if (!this.fillBuffer()) {
          return null;
        }
      }

      // After a short read at end of stream the rest of the buffer is zero-filled; null is
      // returned once the stream has no more bytes.
      byte[] block = new byte[this.blockSize];
      System.arraycopy(this.buffer, this.blockIndex * this.blockSize, block, 0, this.blockSize);
      ++this.blockIndex;
      return block;
    }
  }

  private boolean fillBuffer() throws IOException {
    if (this.input == null) {
      throw new IOException("reading from an output buffer");
    } else {
      this.blockIndex = 0;
      int offset = 0;
      int remaining = this.bufferSize;
      long count;

      // read until the buffer is full or the stream ends
      while (remaining > 0 && (count = (long)this.input.read(this.buffer, offset, remaining)) != -1L) {
        offset = (int)((long)offset + count);
        remaining = (int)((long)remaining - count);
      }

      // Reading nothing means the stream has ended. blockIndex is pushed back to blocksPerBuffer,
      // so every later readBlock tries to fill again and also returns null.
      if (offset == 0) {
        this.blockIndex = this.blocksPerBuffer;
        return false;
      }

      Arrays.fill(this.buffer, offset, this.bufferSize, (byte)0);
      ++this.blocksRead;
      return true;
    }
  }
}
