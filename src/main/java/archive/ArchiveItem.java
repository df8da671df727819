/*
 * Wraps one archive entry's data source with its path, file name, length and comment. initialize
 * installs a source, closing any earlier one, and records its remaining length. close releases the
 * source once and nulls it, so later calls to close, rewind, getSize and getTimestamp take their
 * no-source paths.
 */
package archive;

import java.io.IOException;

public class ArchiveItem {
    public
    ArchiveItem(String pathname, MetaInputStream source, String fileName)      			throws IOException {
        this.comment=null;
        this.initialize(pathname, source, fileName);
    }

    public String
    getFileName() {
        if (this.fileName == null) {
            return this.source.getContentType();
        }
        else {
            // For "report.pdf" this yields "pdf"; a name with no dot, or one ending in a dot such
            // as "notes.", falls back to the source's content type.
            int x = this.fileName.lastIndexOf('.');

            return ((x == -1)
                    ? this.source.getContentType()
                    : ((this.fileName.substring(x + 1))
                       .length()
                       == 0)
                      ? this.source.getContentType()
                      : this.fileName.substring(x + 1));
        }
    }

    public long
    getSize() {
        return (this.source == null)
               ? 0
               : (this.source.totalLength());
    }

    public final void
    close() {
        // Nulling the field after closing makes repeat calls do nothing; any failure is rethrown
        // unchecked, so no throws clause is needed.
        try {
            if (this.source != null) {
                this.source.close();
                this.source = null;
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public void
    rewind()
            			throws IOException {
        if (this.source == null) {
            return;
        }

        // A source that cannot seek is left where it is, so callers cannot assume position zero
        // afterwards.
        if (this.source.isSeekable()) {
            this.source.seek(0L);
        }
    }

    protected final void
    initialize(String pathname, MetaInputStream source, String fileName)
            			throws IOException {
        // The constructor runs this while source is still null, so nothing is closed on first use.
        if (this.source != null)
            this.source.close();

        this.path   = pathname;
        this.fileName = fileName;
        this.source = source;
        // Captured once here from remaining(); getSize instead asks the source for its total
        // length on each call.
        this.length = source != null ? source.remaining() : 0L;
    }

    // ====================================================================

    /**
     * Returns the timestamp reported by the data source, or null if there
     * is no source or the value cannot be obtained.
     */
    public final Long
    getTimestamp() {
        if (this.source == null)
            return null;

        try {
            return source.getLength();
        } catch (Throwable t) {
            ErrorReporter.report(t);

            return null;
        }
    }

    /**
     * Rethrows the given throwable unchanged, without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException
    rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * A path
     */
    public String  path;

    /**
     * A data source
     */
    public MetaInputStream  source;

    /**
     * A filename
     */
    String		fileName;

    /**
     * A length
     */
    long		length;

    public String comment;

}
