package archive;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

/**
* Scans a stream for a byte sequence within a limited region.
*/
final class ByteSequenceScanner
{

  private InputStream stream = null;

  private long remaining = -1;


  public ByteSequenceScanner(final InputStream dataInputStream)
  {
    super();

    this.stream = dataInputStream;
  }

  /**
  * Finds a sequence of bytes present in the stream.
  *
  * @param minLength The number of bytes skipped before the search starts.
  *
  * @param maxLength The offset at which the search ends.  If
  * <i>maxLength</i> is <code>-1</code>, then
  * <i>maxLength</i> := <i>minLength</i> + <i>length</i>.
  */
  final public boolean findSequence(final byte[] sequence,final long minLength,
    final long maxLength) throws IOException
  {
    this.stream = new PushbackInputStream(this.stream, sequence.length);
    this.stream.skip(minLength);

    // If then, only check up to <i>length</i>.
    long limit = maxLength;
    // Example: minLength 10, a 4-byte sequence and maxLength -1 give limit 14, so remaining is 4.
    if (limit == -1) limit = minLength+sequence.length;
    this.remaining = limit-minLength;

    int read = this.stream.read();
    boolean isFound;
    while(read != -1)
    {
      // The sequence must hold at least one byte, since sequence[0] is read directly.
      if ((byte)read == sequence[0])
      {
        isFound = true;
        for(int b = 0; b < sequence.length-1; b++)
        {
          read = this.stream.read();
          decrementRemaining();

          // The end of the stream inside a partial match ends the search with no match, because
          // read stays -1.
          if (read == -1)
          {
            isFound = false;
            break;
          }

          // On a mismatch the bytes after the first matched byte, and the byte just read, are put
          // back and tested again as possible first bytes on the next passes.
          if ((byte)read != sequence[b+1])
          {
            isFound = false;
            ((PushbackInputStream)this.stream).unread(read);
            ((PushbackInputStream)this.stream).unread(sequence, 1, b);
            read = this.stream.read();
            this.remaining += b;

            // Search for the first byte again.
            break;
          }
        }
        if (isFound) return(true);
      }else
      {
        read = this.stream.read();
        decrementRemaining();
      }

      // If beyond limit.
      if (this.remaining <= 0) read = -1;
    }

    // Short stream in length? Or break on read.
    return(false);
  }

  private void decrementRemaining() { this.remaining--; }

  final public void close() throws IOException
  {
    // The null check lets close run on a scanner with no stream.
    if (this.stream != null) this.stream.close();
  }

}  // end of class.
