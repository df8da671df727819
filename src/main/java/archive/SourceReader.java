package archive;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Reads a data source's bytes as UTF-8 text. The reader is marked at its start with mark as the
 * read-ahead limit, so reset() goes back to the start while no more than mark characters were read.
 */
public class SourceReader extends BufferedReader {
  public SourceReader(MetaInputStream source, int mark) throws IOException {
    super(new InputStreamReader(source, StandardCharsets.UTF_8));
    // Marking before any read puts the mark at the first character; a negative mark throws
    // IllegalArgumentException.
    mark(mark);
  }
}
