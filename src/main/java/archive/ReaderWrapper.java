package archive;

import java.io.IOException;

/**
 * Reader over a data source.
 */
public final class ReaderWrapper extends SourceReader {
  /**
   * Adds nothing over SourceReader; mark is passed on unchanged.
   */
  public ReaderWrapper(MetaInputStream source, int mark) throws IOException {
    super(source, mark);
  }
}
