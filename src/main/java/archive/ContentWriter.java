package archive;

import java.io.File;

/**
 * Stores the content of a fetched entry below a folder.
 */
public interface ContentWriter
{
  /**
   * @param in the content, or null; closed when done
   * @param dir the destination folder
   * @param meta metadata to write instead of the entry's own, or null
   * @return true if anything was written
   */
  boolean write(MetaInputStream in, File dir, XmlElement meta);
}
