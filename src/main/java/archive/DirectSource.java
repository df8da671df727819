/*
 * Declares a single measure call that takes an output stream, returns a long and may throw
 * IOException.
 */
package archive;

import java.io.IOException;
import java.io.OutputStream;

public interface DirectSource
{
  public long measure(OutputStream os)
    throws IOException;
}
