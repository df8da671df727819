/*
 * Registers the zip MIME types and a 0-to-9 compression-level option. Each opened stream is
 * handed, with the caller's mode, to a new ZipEntryReader.
 */
package archive;

import arc.archive.ArchiveRegistry;

import java.io.IOException;

/**
 * Archive provider for standard Zip format files.
 */
public final class ZipFormatProvider implements ResourceFetcher
{
  private static String[] EXTENSIONS = { "zip", "zear" };
  
  private static String[] MIME_TYPES =
  {
    "application/zip",
    "application/x-zip-compressed",
    "application/x-zip",
  };
  
  public String[] getNames()
  {
    return ZipFormatProvider.MIME_TYPES;
  }
  
  private ParsedEntryList options;
   
  public ZipFormatProvider()
  {
    this.options = new ParsedEntryList();
    
    // The key comes from ArchiveRegistry, so this setting is shared with the other archive
    // providers that declare it.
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
    // mimeType is ignored; mode is passed to ZipEntryReader.
    return new ZipEntryReader(source, mode);
  }
}
