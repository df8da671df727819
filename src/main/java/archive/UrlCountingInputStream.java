/*
 * Counts bytes read from the given stream exactly as CountingInputStream does.
 */
package archive;

import java.io.InputStream;
import java.net.URL;

public final class UrlCountingInputStream extends CountingInputStream {
  public UrlCountingInputStream(InputStream in, URL url) {
    super(in);
  }
}
