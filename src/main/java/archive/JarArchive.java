package archive;

import java.io.IOException;

/**
 * A jar is read as the zip file it is.
 */
public final class JarArchive extends ZipEntryReader
{
  public JarArchive(MetaInputStream source, int style)
    throws IOException
  {
    // style is passed on unchanged to the zip reader.
    super(source, style);
  }
}
