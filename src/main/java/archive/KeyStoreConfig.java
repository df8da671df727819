package archive;

import java.io.File;

/**
 * Holds where a keystore lives, how to get its password, and an optional identity alias.
 */
public class KeyStoreConfig {

    /**
     * The alias for the identity.
     */
    final String alias;
    /**
     * The path to the keystore.
     */
    final File file;
    /**
     * The password to the keystore.
     */
    final PasswordSource password;

    /**
     * Return the alias
     *
     * @return the alias
     */
    public String getAlias() {
        return alias;
    }

    /**
     * Return the file.
     *
     * @return file the file.
     */
    public File getFile() {
        return file;
    }

    /**
     * Return the password.
     *
     * @return the password source.
     */
    public PasswordSource getPassword() {
        return password;
    }

    /**
     * Creates a new KeyStoreConfig without an alias.
     *
     * @param file     The path to the keystore file.
     * @param password A reader for the password to the keystore.
     */
    public KeyStoreConfig(File file, PasswordSource password) {
        // A null alias means no specific identity was named.
        this(null, file, password);
    }

    /**
     * Creates a new KeyStoreConfig.
     *
     * @param identity The alias for the identity.
     * @param file     The path to the keystore file.
     * @param password A reader for the password to the keystore.
     */
    public KeyStoreConfig(String identity, File file, PasswordSource password) {
        this.alias = identity;
        this.file = file;
        this.password = password;
    }
}
