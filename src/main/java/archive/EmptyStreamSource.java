package archive;

import java.io.InputStream;

/**
 * Input stream source for empty streams.
 */
public final class EmptyStreamSource
  implements InputStreamSource {
  /**
   * The only instance of empty input stream source
   */
  public static final EmptyStreamSource EMPTY = new EmptyStreamSource();

  /**
   * Open a new empty stream.
   */
  @Override
  public final InputStream openStream() {
    // Each call opens a new zero-length stream.
    return new ByteFillStream(0L);
  }
}
