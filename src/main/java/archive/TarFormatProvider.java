package archive;

import java.io.IOException;

/**
 * Registers the tar MIME types and opens plain tar streams through ArchiveInputStream, passing the
 * caller's mode. In mode 2 a stream that cannot seek is first cached to a temporary file.
 */
public final class TarFormatProvider implements ResourceFetcher
{
  private static String[] EXTENSIONS = { "tar" };
  private static String[] MIME_TYPES =
  {
    "application/x-tar",
    "application/x-gtar"
  };

  public String[] getNames()
  {
    return MIME_TYPES;
  }

  public TarFormatProvider()
  {
    new ParsedEntryList();
  }

  public final ArchiveInput open(MetaInputStream source, MimeType mimeType, int mode) throws IOException
  {
    return new ArchiveInputStream(source, mode);
  }
}
