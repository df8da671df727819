/*
 * Declares a single measure call that takes an input stream and returns a long.
 */
package archive;

import java.io.InputStream;

public interface DirectSink
{
  public long measure(InputStream is);
}
