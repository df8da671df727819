/*
 * Registers the JAR MIME types and a 0-to-9 compression-level option. Opening a stream wraps it in
 * a JarArchive with the caller's mode; the MIME type argument plays no part in the result.
 */
package archive;

import arc.archive.ArchiveRegistry;

import java.io.IOException;

/**
 * Archive provider for JAR files.
 */
public final class JarFormatProvider implements ResourceFetcher
{
  private static String[] EXTENSIONS = { "jar" };
 
  private static String[] MIME_TYPES =
  {
    "application/java-archive",
    "application/jar",
    "application/x-jar",
  };
  
  public String[] getNames()
  {
    return MIME_TYPES;
  }
  
  private ParsedEntryList options;
   
  public JarFormatProvider()
  {
    this.options = new ParsedEntryList();
    
    // The option key comes from ArchiveRegistry, so every provider that declares it uses the same
    // compression-level setting.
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
    return new JarArchive(source, mode);
  }
}
