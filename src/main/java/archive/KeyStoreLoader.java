/*
 * Builds a KeyStoreConfig from the key-store properties file in the configuration directory,
 * reading its type, file and password elements. Each missing entry falls back to a default: the
 * certs directory for the file and a built-in password for the password.
 */
package archive;

import java.io.File;

/**
 * A class to load a keystore from installation configuration properties.
 */
public final class KeyStoreLoader {
    
    private static final PasswordSource DEFAULT_PASSWORD =
            new PasswordBuffer(new char[]{'p', 'a', 's', 's', 'w', 'o', 'r', 'd'});

    private final ConfigLocation configDir;

    public KeyStoreLoader(ConfigLocation configDir) {
        this.configDir = configDir;
    }

    public final KeyStoreConfig loadKeyStore() {

        final ConfigFile configFile = this.configDir.getConfigFile("key-store");
        final XmlElement config = configFile.getConfig();

        if (config == null) {
            return new KeyStoreConfig(getCertsDir(), DEFAULT_PASSWORD);
        }

        final String type = readString(config, "type");
        final String path = readString(config, "file");
        // A relative path is resolved against the process working directory, not the configuration
        // directory.
        final File f = path == null ? getCertsDir() : new File(path);
        final String pwd = readString(config, "password");
        final PasswordSource password = pwd == null ? DEFAULT_PASSWORD : new CharArrayPassword(pwd.toCharArray());

        return new KeyStoreConfig(type, f, password);

    }

    private File getCertsDir() {
        return this.configDir.getFile("certs");
    }

    /**
     * Any failure to find or convert the element counts as absent and returns null so the caller
     * uses its default, while Errors are rethrown rather than swallowed.
     */
    private static String readString(final XmlElement config, final String name) {
        try {
            final XmlElement elem = config.element(name, false);
            return elem == null ? null : elem.getValueAs(null);
        } catch (final Throwable e) {
            if (e instanceof Error) {
                throw (Error) e;
            }
            return null;
        }
    }


}
