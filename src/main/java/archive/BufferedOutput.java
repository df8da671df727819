package archive;

import java.io.IOException;
import java.io.OutputStream;

/** Output stream that hands each write request to a background writer thread.
  *
  *  Implementation does not support multiple writers.
  */
public final class BufferedOutput
  extends OutputStream
{
  /**
   * The writer thread is not started until the first write.
   */
  public BufferedOutput(OutputStream os, boolean shadow)
  {
    this.target = os;
    this.closed = false;
  }


  // OutputStream Interface
  // ****************************************************************************
  public final void write(int b)
    throws IOException
  {
    byte[] buf;
    (buf = new byte[1])[0] = (byte)b;

    // Each single byte becomes a full handoff to the writer thread.
    this.writeAsync(buf, 0, 1);
  }

  public final void write(byte[] buf, int off, int len)
    throws IOException
  {
    if (this.closed) ;

    this.writeAsync(buf, off, len);
  }

  /**
   * Only one request is in flight at a time. The array is held by reference, so the caller must
   * not change buf until a later write, flush or close has waited for idle.
   */
  private synchronized void writeAsync(byte[] buf, int offset, int length)
    throws IOException
  {
    // Wait until the previous request has been written by the writer thread.
    //
    if (!this.awaitIdle()) throw new IOException("Output has been closed/terminated");

    // Setup request and wake-up the writer.
    //
    this.buffer       = buf;
    this.bufferOffset = offset;
    this.bufferLength = length;

    // The thread is started on the first request. Later requests wake it instead.
    if (this.writerThread == null) {
      this.writerThread = new Thread(new WriterTask(this), "Async Output Writer");
      this.writerThread.start();

    } else {
      this.notifyAll();
    }
  }

  private synchronized boolean awaitIdle()
    throws IOException
  {
    // An error from the writer thread is rethrown on the next write, flush or close.
    if (this.error != null) throw this.error;

    while (this.buffer != null) {
      try { this.wait(); } catch (Throwable t) {}

      if (this.error != null) throw this.error;
      // False tells writeAsync the writer has stopped, which it reports as an IOException.
      if (this.terminated) return false;
    }
    return true;
  }

  /** Waits for pending output to be written, then flushes the target stream.
    */
  public final void flush()
    throws IOException
  {
    // Simply waiting for idle will ensure that everything has been output.
    //
    this.awaitIdle();

    this.target.flush();
  }

  public final synchronized void close()
    throws IOException
  {
    this.closeTarget(true);
  }

  public final synchronized void closeTarget(boolean closeOutput)
    throws IOException
  {
    // Wait until output is complete
    //
    this.awaitIdle();

    // With false, the target stays open, but the writer thread is still stopped.
    if (closeOutput)
    {
      this.target.close();
    }

    // Now signal the async writer thread to stop
    //
    this.terminated = true;
    // Wakes the writer waiting in writeLoop, which returns once it sees terminated.
    this.notify();
  }


  // Target
  // ****************************************************************************
  final synchronized void writeLoop()
  {
    // Runs on the writer thread and holds the monitor while writing to the target, so callers
    // block during each write. Waiting releases the monitor so callers can post requests.
    while (!this.terminated) {

      // Wait for async request. If the stream is closed while we're waiting,
      // then exit immediately.
      //
      while (this.buffer == null) {
        try { this.wait(); } catch (Throwable t) {}

        if (this.terminated) {
          return;
        }
      }
      try {
        this.target.write(this.buffer, this.bufferOffset, this.bufferLength);

      } catch (IOException iox) {
        // After an error the thread exits. The finally block still clears the request and wakes
        // the waiting caller, which then sees the error.
        this.error = iox;
        return;

      } finally {
        // Signal completion
        //
        this.buffer = null;
        this.notify();
      }
    }
  }


  // Private
  // ****************************************************************************
  private boolean      closed;
  private OutputStream target;
  private Thread       writerThread;
  private byte[]       buffer;
  private int          bufferOffset;
  private int          bufferLength;
  private IOException  error;
  private boolean      terminated;   // Set as part of closing
}
