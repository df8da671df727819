/*
 * Output sink that reads each source to its end into a null stream and discards the bytes,
 * reporting a capacity and size of one.
 */
package archive;

import arc.streams.StreamCopy;

import java.io.IOException;

public final class DiscardOutput implements OutputSink
{
  @Override
  public final int getCapacity()
  {
    return 1;
  }

  @Override
  public final int getSize()
  {
    return 1;
  }

  @Override
  public final void writeTo(MetaInputStream source, String path)
    throws IOException
  {
    StreamCopy.copySource(source, CountingNullOutputStream.INSTANCE);
  }

  @Override
  public final void close()
  {
  }
}
