/*
 * Base class for key store backends. A subclass supplies the KeyStore, its password and save; this
 * class reads and edits entries and builds SSL managers from the store. The key and trust managers
 * are built on first request and cached until a set or delete clears them, so the next request
 * sees the changed store. Numeric aliases come from a counter seeded from the largest numeric
 * alias present. Key store failures are rethrown as ExKeyStoreProblem. Edits change only the
 * loaded KeyStore, and writing them out is left to save.
 */
package archive;

import arc.network.secure.ExKeyStoreProblem;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;

/**
 * A manager wrapper for a {@link KeyStore}
 *
 */
public abstract class KeyStoreManager {

    /**
     * Cached managers; null means not yet built, or dropped by clearCache.
     */
    X509KeyManager keyManager;
    X509TrustManager trustManager;

    /**
     * Builds the manager on first use; synchronized so concurrent callers share one instance until
     * the cache is cleared.
     */
    public synchronized X509KeyManager getKeyManager() {
        if (keyManager == null) {
            keyManager = createKeyManager();
        }
        return keyManager;
    }

    public synchronized X509TrustManager getTrustManager() {
        if (trustManager == null) {
            trustManager = createTrustManager();
        }
        return trustManager;
    }

    public abstract void save();

    /**
     * Next numeric alias to hand out; null until nextAlias first runs.
     */
    Long aliasCounter;

    /**
     * Create a new unused integer alias.
     *
     * @return a unused key store alias
     */
    public synchronized String nextAlias() {
        // Seeded once: aliases 3, 7 and ca give a max of 7, so the first alias is 8 and the next
        // is 9; an empty store starts at 1. deleteEntry and clearCache do not reset the counter,
        // so it keeps rising within this instance.
        if (aliasCounter == null) {
            aliasCounter = maxAliasNumber() + 1;
        }
        String alias = String.valueOf(aliasCounter);
        aliasCounter++;
        return alias;
    }

    /**
     * Returns a list of all available aliases in the underlying {@link KeyStore}.
     *
     * @return a list of all available aliases in the underlying {@link KeyStore}.
     */
    public synchronized Enumeration getAliases() {
        KeyStore keyStore = loadKeyStore();
        try {
            return keyStore.aliases();
        } catch (KeyStoreException ex) {
            throw new ExKeyStoreProblem("Could not read from KeyStore", ex);
        }
    }

    /**
     * Returns true if the underlying {@link KeyStore} holds at least one certificate.
     *
     * @return true if the underlying {@link KeyStore} holds at least one certificate.
     */
    public boolean hasCertificates() {
        KeyStore keyStore = loadKeyStore();

        try {
            Enumeration aliasEnumeration = loadKeyStore().aliases();
            while (aliasEnumeration.hasMoreElements()) {
                String alias = (String) aliasEnumeration.nextElement();
                // Returns true as soon as any alias has a certificate; a store with no aliases
                // returns false.
                if (keyStore.getCertificate(alias) != null) {
                    return true;
                }
            }
            return false;
        } catch (KeyStoreException ex) {
            throw new ExKeyStoreProblem("Could not read from KeyStore", ex);
        }
    }

    public synchronized X509Certificate
    getCertificate(String alias) {
        try {
            KeyStore keystore = loadKeyStore();
            // A missing alias yields null. An entry that is not an X509 certificate makes the cast
            // throw, and the catch rethrows that as ExKeyStoreProblem.
            X509Certificate certificate = (X509Certificate)
                    keystore.getCertificate(alias);
            return certificate;
        } catch (Exception e) {
            throw new ExKeyStoreProblem(
                    String.format(
                            "Could not retrieve certificate for alias %s",
                            alias), e);
        }
    }

    protected abstract KeyStore loadKeyStore();

    protected abstract PasswordSource getPasswordSource();

    public synchronized void
    setCertificate(
            String alias,
            Certificate certificate) {
        try {
            KeyStore keystore = loadKeyStore();
            keystore.setCertificateEntry(alias, certificate);
            // Managers built from the old contents are dropped so the next request rebuilds them.
            clearCache();
        } catch (KeyStoreException e) {
            throw new ExKeyStoreProblem(String.format(
                    "Could not set Certificate entry '%s'",
                    alias), e);
        }
    }

    public synchronized void
    setPrivateKey(
            String alias,
            KeyStore.PrivateKeyEntry entry) {
        try {
            // The private key entry is protected with the password from getPasswordSource.
            loadKeyStore().setEntry(alias, entry, getPasswordProtection());
            clearCache();
        } catch (KeyStoreException e) {
            throw new ExKeyStoreProblem(String.format(
                    "Could not set KeyStore entry '%s'",
                    alias), e);
        }
    }

    public synchronized KeyStore.Entry getEntry(String alias) {
        try {
            KeyStore keyStore = loadKeyStore();
            KeyStore.PasswordProtection protectionParameter = null;
            // Trusted certificate entries are read without a protection parameter; every other
            // entry type needs the password.
            if (!keyStore.entryInstanceOf(alias, KeyStore.TrustedCertificateEntry.class)) {
                protectionParameter = getPasswordProtection();
            }
            return keyStore.getEntry(alias, protectionParameter);
        } catch (Exception e) {
            throw new ExKeyStoreProblem(String.format(
                    "Could not retrieve key for alias %s",
                    alias), e);
        }
    }

    public synchronized void deleteEntry(String alias) {
        try {
            KeyStore keyStore = loadKeyStore();
            keyStore.deleteEntry(alias);
            clearCache();
        } catch (KeyStoreException e) {
            throw new ExKeyStoreProblem(alias, e);
        }
    }

    synchronized long maxAliasNumber()
    {
        long max = 0;
        for (Enumeration aliases = getAliases(); aliases.hasMoreElements(); )
        {
            String alias = (String) aliases.nextElement();
            // Aliases that are not numeric are ignored when seeding the counter.
            if (Util.isNumeric(alias))
            {
                long number = Long.parseLong(alias);
                if (number > max)
                    max = number;
            }
        }

        return max;
    }

    X509KeyManager createKeyManager() {
        final X509KeyManager keyManager;
        try {
            final KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory
                    .getDefaultAlgorithm());
            // The factory uses the same password to unlock the store's keys.
            keyManagerFactory.init(loadKeyStore(), getPasswordSource().getPassword());
            final KeyManager[] keyManagers = keyManagerFactory.getKeyManagers();
            // Only the first manager from the factory is used.
            keyManager = (X509KeyManager) keyManagers[0];
        } catch (final Exception e) {
            throw new ExKeyStoreProblem("Could not create KeyManager", e);
        }
        return keyManager;
    }

    X509TrustManager createTrustManager() {
        X509TrustManager trustManager;
        try {
            final TrustManagerFactory trustManagerFactory = TrustManagerFactory
                    .getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Trust decisions come from the certificates in this key store, not from the platform
            // default.
            trustManagerFactory.init(loadKeyStore());
            final TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            trustManager = (X509TrustManager) trustManagers[0];
        } catch (Exception e) {
            throw new ExKeyStoreProblem("Could not create TrustManager", e);
        }
        return trustManager;
    }

    protected synchronized void clearCache() {
        trustManager = null;
        keyManager = null;
    }

    KeyStore.PasswordProtection getPasswordProtection() {
        // Builds a new protection object on each call, holding the password that the source
        // returns at that moment.
        return new KeyStore.PasswordProtection(getPasswordSource().getPassword());
    }

}
