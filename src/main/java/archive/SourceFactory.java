/*
 * Turns path strings into URLs, input streams and output streams. resolveUrl keeps absolute file,
 * http and https paths and resolves others against a context URL. openResource and openOutput
 * first ask toFile whether the path is local, which holds for a file: prefix or a path in which
 * schemeOf finds no scheme; other inputs go through URLConnection, and other outputs are refused.
 */
package archive;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

/**
 * <strong>Abstraction for {@link URL} resolution, along with utilities for processing related data streams.</strong>
 *
 *
 * @see UrlRegistry
 */
public final class SourceFactory
{

    /**
     * Loosely resolve a potential, relative path value onto a fully qualified {@link URL}
     */
    public static URL resolveUrl(String loadPath, String contextUrl) throws MalformedURLException
    {
        String u;
        URL url;
        // The prefix test is case-insensitive, but new URL gets the original text.
        if ((u = loadPath.toLowerCase()).startsWith("file:/")
                || u.startsWith("http:/")
                || u.startsWith("https:/")) {
            url = new URL(loadPath);
        } else {
            URL context = new URL(contextUrl);
            int i;
            // A path starting with / or containing the searched character is used as given; any
            // other is joined under the context's file path and normalised by PathUtil with "."
            // and ".." segments.
            if (!loadPath.startsWith("/") && (i = loadPath.indexOf(58)) == -1) {
                String pathActual = PathUtil.joinPath(PathUtil.splitPath(context.getFile(), "/", true).name, loadPath, "/");
                loadPath = PathUtil.normalizePath(pathActual, "/", ".", "..");
            }
            // Protocol, host and port come from the context, so a relative path stays on the
            // context's server.
            url = new URL(context.getProtocol(), context.getHost(), context.getPort(), loadPath);
        }
        return url;
    }

    /**
     * Retrieve a de-marshalled representation of a data resource stream, along with any discoverable meta-data. (File, HTTP, etc.)
     */
    public static MetaInputStream openResource(String loadPath) throws IOException
    {
        File file;
        MetaInputStream stream;
        String mimeType;
        if ((file = toFile(loadPath)) != null) {
            (stream = new RandomAccessFileStream(file)).setContentType(FileUtils.getExtension(loadPath));
            return stream;
        }
        URL url;
        URLConnection conn = (url = new URL(loadPath)).openConnection();
        int length;
        mimeType = conn.getContentType();
        // URLConnection reports -1 when the length is unknown; then the stream is kept if already
        // a MetaInputStream or wrapped in UrlCountingInputStream, otherwise BoundedInputStream
        // gets the known length.
        if ((length = conn.getContentLength()) == -1) {
            Object in;
            if ((in = conn.getInputStream()) instanceof MetaInputStream) {
                stream = (MetaInputStream)in;
            } else {
                stream = new UrlCountingInputStream((InputStream)in, url);
            }
        } else {
            stream = new BoundedInputStream(conn.getInputStream(), length);
        }
        stream.setName(mimeType);
        stream.setContentType(FileUtils.getExtension(loadPath));
        return stream;
    }

    public static OutputStream openOutput(String dataId) throws IOException
    {
        File file;
        if ((file = toFile(dataId)) != null) {
            return new RandomAccessFileOutputStream(file);
        } else {
            // sneakyThrow never returns normally, so this throw is never reached and the checked
            // Exception itself propagates.
            throw sneakyThrow(new Exception("Output URL not supported: " + dataId));
        }
    }

    private static String[] knownSchemes = {"file", "http", "https"};

    private static Set registeredSchemes = new TreeSet();

    public static File toFile(String loadPath)
    {
        // The prefix is cut off as it stands, so file:/tmp/a becomes /tmp/a.
        if (loadPath.startsWith("file:")) {
            return new File(loadPath.substring(5));
        }
        String scheme;
        // A path with no recognised scheme is taken as a local file name; a recognised scheme
        // gives null so callers open it as a URL.
        if ((scheme = schemeOf(loadPath)) == null) {
            return new File(loadPath);
        }
        return null;
    }

    /**
     * Returns the URL scheme of the path, or null if it has none.
     */
    private static String schemeOf(String path)
    {
        int i;
        String part;

        if ((i = path.indexOf(58)) == -1)
            return null;
        if (path.startsWith("file:"))
            return "file";
        // part is the candidate scheme, the text before the first occurrence of the searched
        // character.
        part = path.substring(0, i);

        String[] schemes;
        int x, l;

        l = (schemes = knownSchemes).length;
        // Built-in names match case-sensitively and registeredSchemes case-insensitively; a match
        // returns part in its original case.
        for (x = 0; x < l; x++) {
            String item;
            if ((item = schemes[x]).equals(part)) {
                return part;
            }
        }

        String item;
        for (Iterator iter = registeredSchemes.iterator(); iter.hasNext(); ) {
            if ((item = (String)iter.next()).equalsIgnoreCase(part)) {
                return part;
            }
        }

        if (UrlRegistry.isRegistered(part))
            return part;

        if ((x = path.indexOf("://")) == -1)
            return null;

        char c;
        for (int y = 0; y < x; y++) {
            if ((c = path.charAt(y)) == ':' || c == '/')
                return null;
        }

        return part;
    }

    /**
     * Ensure the supplied {@link URLConnection}'s input stream has been closed.
     *
     * @param connection the connection to be closed
     */
    public static void closeQuietly(URLConnection connection)
    {
        // Failures from getInputStream or close are swallowed, so this may be called on a
        // connection that never opened.
        try {
            InputStream in;
            if ((in = connection.getInputStream()) != null)
                in.close();
        } catch (Throwable t) {
            // ignored
        }
    }

    /**
     * Rethrows any throwable without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The cast to T is erased at run time, so a checked throwable passes out undeclared.
        throw (T) thrown;
    }
}
