/*
 * Sends each source to the next output stream in its list, closing that stream after the copy;
 * close closes every stream in the list.
 */
package archive;

import arc.streams.StreamCopy;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

public final class MultiStreamOutput
  implements OutputSink
{
  /**
   * Filled by callers before writing; capacity and size both equal its length.
   */
  public Vector streams;
  private int streamIndex;

  {
    this.streams = new Vector();

    // Starting at -1 makes the first writeTo use stream 0.
    this.streamIndex = -1;
  }

  @Override
  public final int getCapacity()
  {
    return this.streams.size();
  }

  @Override
  public final int getSize()
  {
    return this.streams.size();
  }

  @Override
  public final void writeTo(MetaInputStream source, String path)
    throws IOException
  {
    if (this.streamIndex < this.streams.size()) {
      this.streamIndex += 1;
    }
    OutputStream out = (OutputStream)this.streams.elementAt(this.streamIndex);

    StreamCopy.copySource(source, out);
    out.flush();
    out.close();
  }

  @Override
  public final void close()
    throws IOException
  {
    for (int i = 0; i < this.streams.size(); i++) {
      OutputStream out = (OutputStream)this.streams.get(i);
      out.close();
    }
  }
}
