package archive;

import javax.net.ssl.X509KeyManager;

/**
 * An interface for classes to return the KeyManager used for the provided identities.
 */
public interface KeyManagerProvider {

    /**
     * Returns the KeyManager for the provided identities.
     *
     * @return The KeyManager for the provided identities.
     */
    public X509KeyManager getKeyManager();
}
