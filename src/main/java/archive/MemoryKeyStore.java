package archive;

import arc.network.secure.ExKeyStoreProblem;

import java.io.ByteArrayOutputStream;
import java.security.KeyStore;

/**
 * This is an in-memory KeyStore manager.
 */
public final class MemoryKeyStore extends KeyStoreManager {

    /**
     * The type of the in-memory KeyStore.
     */
    private final String type;
    /**
     * The password to the in-memory keystore.
     */
    private final PasswordSource password = new DefaultPassword();
    /**
     * The in-memory KeyStore.
     */
    private KeyStore keyStore;

    /**
     * Creates a new KeyStoreManager with the given in-memory KeyStore type.
     *
     * @param type The in-memory KeyStore type.
     */
    public MemoryKeyStore(String type) {
        this.type = type;
    }

    /**
     * Returns the in-memory KeyStore.
     *
     * @return The in-memory KeyStore.
     */
    @Override
    protected final synchronized KeyStore loadKeyStore() {
        // The store is created empty on first use and then reused for the life of the object.
        if (keyStore == null) {
            keyStore = load();
        }
        return keyStore;
    }

    /**
     * Returns the reader for the password to the in-memory store.
     *
     * @return The reader for the password to the in-memory store.
     */
    @Override
    protected final PasswordSource getPasswordSource() {
        return password;
    }

    /**
     * Saves the modified in-memory KeyStore.
     *
     * @throws ExKeyStoreProblem Could not save the in-memory KeyStore.
     */
    @Override
    public final void save() {
        try {
            // Storing to an in-memory stream with an empty password persists nothing externally. Any
            // failure during the store is reported as ExKeyStoreProblem.
            loadKeyStore().store(new ByteArrayOutputStream(), new char[0]);
        } catch (Exception exception) {
            throw new ExKeyStoreProblem("Could not save KeyStore", exception);
        }
    }

    /**
     * Loads the in-memory KeyStore.
     *
     * @return The in-memory KeyStore.
     * @throws ExKeyStoreProblem Could not open the in-memory KeyStore.
     */
    private KeyStore load() {
        try {
            KeyStore keyStore;
            (keyStore = KeyStore.getInstance(type)).load(null, null);
            return keyStore;
        } catch (Exception exception) {
            throw new ExKeyStoreProblem("Could not open KeyStore", exception);
        }
    }
}
