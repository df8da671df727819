package archive;

import arc.archive.ArchiveRegistry;

/**
 * Class to register import/export provider instances. Although the provider instances can be created without
 * registering them, they must be registered (or explicitly provided) in order to be located by the import/export
 * actions.
 */
public final class ArchiveRegistrar {

    /**
     * Guarded by the class lock, so providers are registered at most once per class loader.
     */
    private static boolean registered = false;

    /**
     * Register the default provider instances provided by the default archive library.
     */
    public static synchronized void registerArchives() {
        if (registered) {
            return;
        }
        ArchiveRegistry.register(new ArFormatProvider());
        ArchiveRegistry.register(new JarFormatProvider());
        ArchiveRegistry.register(new TarGzFormatProvider());
        ArchiveRegistry.register(new TarFormatProvider());
        ArchiveRegistry.register(new ZipFormatProvider());

        registered = true;
    }

}
