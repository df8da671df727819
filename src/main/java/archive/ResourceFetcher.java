package archive;

import java.io.IOException;

/** Fetches the content of a resource.
*/

public interface ResourceFetcher {

    /** Return the names handled by this fetcher.
    */
    public String[] getNames();

    /** Open a source.

        @param source The source to fetch.
        @param type The MIME type of the data.
        @param methtype How the source will be used.

        @exception IOException If access to the source fails.
    */
    public ArchiveInput open(MetaInputStream source,
                         MimeType type,
                         int methtype)
        throws IOException;
}
