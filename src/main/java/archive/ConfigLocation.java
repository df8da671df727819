package archive;

import java.io.File;

public final class ConfigLocation {

    private static File getConfigDir() {
        final String cfgPath = System.getProperty("arcitecta.config");
        // The arcitecta.config system property overrides the default .Arcitecta folder in the
        // user's home.
        return cfgPath == null ? new File(new File(System.getProperty("user.home")), ".Arcitecta") : new File(cfgPath);
    }

    /**
     * Obtain a file path relative to the configuration directory.
     *
     * @param relativePath the path relative to the configuration directory.
     * @return File at the relative path.
     */
    public final File getFile(final String relativePath) {
        return new File(getConfigDir(), relativePath);
    }

    /**
     * Obtain the configuration file of given name relative to the configuration directory.
     *
     * @param basename the prefix of the properties file name, or null for the default file.
     * @return ConfigFile at the relative path.
     */
    public final ConfigFile getConfigFile(final String basename) {
        // Example: basename "key-store" gives key-store-properties.xml.
        final String rp = basename == null ? "properties.xml" : String.format("%s-properties.xml", basename);
        final File f = new File(getConfigDir(), rp);
        return new ConfigFile(f);
    }
}
