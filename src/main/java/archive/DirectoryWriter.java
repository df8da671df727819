package archive;

import arc.archive.ArchiveRegistry;

import java.io.File;
import java.io.IOException;

/**
 * Writes entries to a local directory, optionally preserving the original
 * path.
 */
public final class DirectoryWriter implements OutputSink {
    /**
     * Creates a new instance of DirectoryWriter
     */
    public DirectoryWriter(File directory, boolean preserveOriginalPath,
                           boolean replaceExisting) {
        try {
            this.directory = directory;
            this.overwrite = replaceExisting;
            this.preservePaths = preserveOriginalPath;

            File target = directory;

            // Fails when the path is missing or names a file, before any archive registration
            // happens.
            if (!target.isDirectory())
                throw new Exception(
                        "Expected output directory, not given a directory: "
                        + target.getAbsolutePath());

            // Archive handlers are registered here so that the later resolve call in write can
            // find them.
            ArchiveRegistrar.registerArchives();
        } catch (Throwable t) {
            // Checked exceptions escape undeclared through rethrow, so callers see the original
            // type unwrapped.
            throw rethrow(t);
        }
    }

    @Override
    public final void writeTo(MetaInputStream source, String filename)
            throws IOException {
        // The archive handler is picked from the entry's filename, through a mime type built from
        // that name.
        ArchiveInput p = ArchiveRegistry.createInput(source,
                                             new SimpleMimeType(filename));

        TextUtil.extractArchive(p, this.directory, this.preservePaths,
                                this.overwrite, false, null, true);

        // The source is released after the copy; if the extraction throws, this release does not run.
        PathUtil.release(source);
    }

    @Override
    public final int getSize() {
        return 1;
    }

    @Override
    public final int getCapacity() {
        return 1;
    }

    @Override
    public final void close() {

    }

    /**
     * Rethrows the given throwable unchanged, without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast lets a checked exception pass through without a throws clause.
        throw (T) thrown;
    }

    /**
     * The directory that is the target for output
     */
    private java.io.File directory;
    /**
     * State that indicates what local path modifications to make
     */
    private boolean preservePaths;
    /**
     * State that indicates whether to overwrite existing files
     */
    private boolean overwrite;

}
