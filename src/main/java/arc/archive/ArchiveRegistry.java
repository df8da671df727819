package arc.archive;

import archive.ArchiveInput;
import archive.MetaInputStream;
import archive.MimeType;
import archive.ResourceFetcher;

import java.util.List;
import java.util.Vector;

/**
 * A static registry of ResourceFetcher handlers. Lookup matches an archive type's name against
 * each handler's names.
 */
public final class ArchiveRegistry {
    // Key for specifying the compression level
    public static String compressionLevelKey;
    // List of registered handlers
    private static List handlers;

    static {
        ArchiveRegistry.compressionLevelKey = "compression-level";
        // A Vector makes each single add and get synchronized. The indexed scan in findHandler is
        // not atomic as a whole.
        ArchiveRegistry.handlers = new Vector();
    }

    /**
     * Register an archive handler.
     *
     * @param fetcher handler for a resource type
     */
    public static void register(ResourceFetcher fetcher) {
        // Duplicates are not rejected. Lookups scan in registration order, so the earliest
        // matching handler wins.
        ArchiveRegistry.handlers.add(fetcher);
    }

    /**
     * Find an archive handler given an archive type.
     *
     * @param archiveType archive file mime type
     * @return fetcher suitable for this archive type, or null if not
     * supported
     */
    private static ResourceFetcher findHandler(MimeType archiveType) {
        for (int i = 0; i < ArchiveRegistry.handlers.size(); ++i) {
            ResourceFetcher rh = (ResourceFetcher)ArchiveRegistry.handlers.get(i);
            String[] types = rh.getNames();
            // Handlers that report no names are skipped rather than failing the scan.
            if (types == null) continue;
            for (int j = 0; j < types.length; ++j) {
                // Names compare exactly and case-sensitively with the type name, so archiveType
                // must not be null.
                if (types[j].equals(archiveType.getName())) {
                    return rh;
                }
            }
        }
        return null;
    }

    /**
     * Ensures that the archive is supported by an archive handler.
     *
     * @param archiveType archive file mime type
     * @return true if archive is supported, false otherwise.
     */
    public static boolean isSupported(MimeType archiveType) {
        ResourceFetcher rh = findHandler(archiveType);
        if (rh == null) {
            return false;
        }
        return true;
    }

    /**
     * Opens an archive for reading.
     *
     * @param archiveDataSource stream containing archive dataStream
     * @param archiveType archive file mime type.
     * @return a reader for the archive contents.
     */
    public static ArchiveInput createInput(MetaInputStream archiveDataSource,
                                             MimeType archiveType) {
        try {
            if (archiveDataSource == null) {
                // A null source raises an AssertionError, which the catch below rethrows
                // unchanged.
                throw new AssertionError("Archive input stream (type=" +
                        archiveType + ") is null. Cannot create input");
            }
            ResourceFetcher rh = findHandler(archiveType);
            if (rh != null) {
                return rh.open(archiveDataSource, archiveType, 1);
            }
            // An unsupported type raises a checked Exception, rethrown undeclared through
            // sneakyThrow.
            throw new Exception("The archive type '" + archiveType.getName()
                    + "' is not supported)");
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Exception to throw if the input stream does not contain an archive that we can
     * understand.
     */
    public static final class ExNotAnArchive extends Throwable {
    }
}
