package archive;

import java.io.IOException;

/**
 * Each writeTo call consumes one source, and close ends the sink.
 */
public abstract interface OutputSink
{
  public abstract int getCapacity();

  public abstract int getSize();

  public abstract void writeTo(MetaInputStream source, String path)
    throws IOException;

  public abstract void close()
    throws IOException;
}
