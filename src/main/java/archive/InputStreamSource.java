package archive;

import java.io.InputStream;

/**
 * Source of input streams.
 */
public interface InputStreamSource {
  /**
   * Create a InputStream from some source
   * @return A newly open input stream
   */
  InputStream openStream();
}
