package archive;

import arc.network.secure.ExKeyStoreProblem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;

/**
 * This is a KeyStore manager that uses a file.
 */
public final class FileKeyStore extends KeyStoreManager {

    /**
     * The type of the KeyStore.
     */
    private final String type;
    /**
     * The path to the KeyStore file.
     */
    private final File file;
    /**
     * The password to the KeyStore.
     */
    private final PasswordSource password;
    /**
     * The opened KeyStore.
     */
    private KeyStore keyStore;

    /**
     * Creates a new KeyStoreManager with the given KeyStore type, file and password.
     *
     * @param type     The type of the KeyStore.
     * @param file     The path to the KeyStore file.
     * @param password The KeyStore password.
     */
    public FileKeyStore(String type, File file, PasswordSource password) {
        this.type = type;
        this.file = file;
        this.password = password;
    }

    /**
     * Returns the KeyStore, loading it on first use.
     *
     * @return The KeyStore.
     */
    @Override
    protected final synchronized KeyStore loadKeyStore() {
        // The file is read only on first use. Changes made to the file afterwards are not seen by
        // this object.
        if (keyStore == null) {
            keyStore = load();
        }
        return keyStore;
    }

    /**
     * Returns the reader for the password to the KeyStore store file.
     *
     * @return The reader for the password to the KeyStore store file.
     */
    @Override
    protected final PasswordSource getPasswordSource() {
        return password;
    }

    /**
     * Saves the modified KeyStore.
     *
     * @throws ExKeyStoreProblem Could not save the KeyStore.
     */
    @Override
    public final void save() {
        try {
            KeyStore keyStore = loadKeyStore();
            // The file is truncated as soon as it is opened. If store then fails, the file may be
            // left empty or partly written.
            try (OutputStream output = openOutputStream()) {
                keyStore.store(output, password.getPassword());
            }
        } catch (Exception exception) {
            throw new ExKeyStoreProblem("Could not save KeyStore", exception);
        }
    }

    /**
     * Loads the KeyStore file, or creates an empty KeyStore if the file does not exist.
     *
     * @return The KeyStore.
     * @throws ExKeyStoreProblem Could not load the KeyStore.
     */
    private KeyStore load() {
        try {
            KeyStore keyStore = KeyStore.getInstance(type);
            // A missing file is not an error. The parent directories are created and the store
            // starts empty, so the first save can create the file.
            if (FileUtils.exists(file)) {
                try (InputStream input = openInputStream()) {
                    keyStore.load(input, password.getPassword());
                }
            } else {
                FileUtils.mkdirsParent(file);
                keyStore.load(null);
            }
            return keyStore;
        } catch (Exception exception) {
            throw new ExKeyStoreProblem("Could not load KeyStore", exception);
        }
    }

    /**
     * Returns an InputStream for the KeyStore file.
     *
     * @return An InputStream for the KeyStore file.
     * @throws ExKeyStoreProblem Could not open the KeyStore file.
     */
    private InputStream openInputStream() {
        try {
            return new FileInputStream(file);
        } catch (FileNotFoundException exception) {
            throw new ExKeyStoreProblem(String.format("Could not open KeyStore file %s", file), exception);
        }
    }

    /**
     * Returns an OutputStream for the KeyStore file.
     *
     * @return An OutputStream for the KeyStore file.
     * @throws ExKeyStoreProblem Could not open the KeyStore file.
     */
    private OutputStream openOutputStream() {
        try {
            return new FileOutputStream(file);
        } catch (FileNotFoundException exception) {
            throw new ExKeyStoreProblem(String.format("Could not open KeyStore file %s", file), exception);
        }
    }
}
