package archive;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamSource;

/**
 * A URIResolver implementation that is URL-sensitive. Used to apply inclusion
 * statements in the XSL style sheet.
 */
public final class UrlResolver implements URIResolver {
    /**
     * Resolve a URL reference and open it as a stream source.
     */
    public final Source resolve(final String baseURI, final String moduleURI) throws TransformerException {
        try {
            // The module URI is resolved against the base before opening.
            final URL url = SourceFactory.resolveUrl(baseURI, moduleURI);
            final URLConnection connection = url.openConnection();
            final InputStream in = connection.getInputStream();
            // Read with the platform default charset.
            final Source src = new StreamSource(new InputStreamReader(in));
            // Set so further relative includes resolve against this URL.
            src.setSystemId(url.toString());
            return src;
        } catch (final Throwable e) {
            // Any failure, including an Error, is wrapped for the transformer.
            throw new TransformerException(e.getMessage(), e);
        }
    }

}
