/*
 * Item read from a URL. Each rewind reopens the resource, takes the MIME type from the path field
 * or else from the connection's content type, cuts any parameters after ';' and reinitializes with
 * a counting or a length-bounded stream.
 */
package archive;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

public final class UrlSource extends ArchiveItem
{
  private URL url;

  public UrlSource(String url)
    throws IOException
  {
    super(null, null, url);
    this.url = new URL(url);

    // Calling rewind here leaves the item ready to read once it is built.
    rewind();
  }

  @Override
  public final void rewind()
    throws IOException
  {
    UrlSource self = this;
    String mime;
    if ((mime = self.path) == null)
    {
      URLConnection connection = this.url.openConnection();
      try {
        mime = connection.getContentType();
      } finally {
        SourceFactory.closeQuietly(connection);
      }
    }
    int sep;
    // For "text/xml; charset=UTF-8" only "text/xml" is kept.
    if ((mime != null) && ((sep = mime.indexOf(';')) != -1)) {
      mime = mime.substring(0, sep);
    }
    MetaInputStream source = SourceFactory.openResource(this.url.toExternalForm());

    long length = source.remaining();
    // A negative remaining count means the length is unknown, so the stream is only counted, not
    // bounded.
    if (length < 0L)
    {
      initialize(mime, new CountingInputStream(source), normalizeUrl(this.url));
    }
    else initialize(mime, new BoundedInputStream(source, length), normalizeUrl(this.url));
  }

  private static String normalizeUrl(URL url)
  {
    String str = url.toString();
    // Turns each backslash in the URL text into a forward slash.
    return str.replace('\\', '/');
  }
}
