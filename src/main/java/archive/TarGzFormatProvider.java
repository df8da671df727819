/*
 * Registers the gzip-compressed tar type and a 0-to-9 compression-level option. Opening a stream
 * always uses the gzip-decompressing ArchiveInputStream, whatever mode or MIME type is passed in.
 */
package archive;

import arc.archive.ArchiveRegistry;

import java.io.IOException;

/**
 * Archive provider for TAR &amp; GZIP. 
 */
public final class TarGzFormatProvider implements ResourceFetcher
{
  private static String[] EXTENSIONS = { "tar.gz", "gtar" };
  private static String[] MIME_TYPES = { "application/x-gtar" };

  public String[] getNames()
  {
    return MIME_TYPES;
  }

  private ParsedEntryList options;
   
  public TarGzFormatProvider()
  {
    this.options = new ParsedEntryList();
    
    ParsedEntry level = new ParsedEntry(
      ArchiveRegistry.compressionLevelKey, 
      new IntParser(0, 9, 10),
      "Compression level. 0 is for no compression and 9 is the maximum",
      false
    );
    this.options.addEntry(level);
  }

  public final ArchiveInput open(MetaInputStream source, MimeType mimeType, int mode) throws IOException
  {
    boolean bGzipped = true;
    
    // The boolean constructor always sets compressed and wraps the source in a GZIPInputStream.
    // The mode is not passed on, so no temporary-file caching takes place.
    return new ArchiveInputStream(source, bGzipped);
  }
}
