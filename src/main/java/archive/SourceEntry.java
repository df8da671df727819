/*
 * Archive items built from generated content: one wraps content_id in a ByteArrayInput under a
 * path, the other fills a given length with no path.
 */
package archive;

import java.io.IOException;

public class
SourceEntry extends ArchiveItem {
    public
    SourceEntry(String path, String content_id)
            			throws IOException {
        super(path, new ByteArrayInput(content_id), null);
    }

    public
    SourceEntry(long length)
            			throws IOException {
        super(null, new ByteFillStream(length), null);
    }
}
