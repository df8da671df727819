package archive;

import arc.network.secure.CertificateUtil;
import arc.network.secure.ExIdentityAlreadyExists;
import arc.network.secure.ExIdentityInvalidType;
import arc.network.secure.ExIdentityMultipleFound;
import arc.network.secure.ExIdentityNotFound;

import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.net.ssl.X509KeyManager;

/**
 * This class provides identities using a KeyStore.
 */
public final class KeyStoreIdentities implements KeyManagerProvider {

    /**
     * The matcher that the matching is based on.
     */
    private final Equivalence matcher = new CertSubjectEquivalence();
    /**
     * The KeyStore.
     */
    public final KeyStoreManager store;
    /**
     * Keymanager to supply the identities to JSSE SSL classes
     */
    private X509KeyManager keyManager;

    /**
     * Creates a new KeyStoreIdentities using the given KeyStore.
     *
     * @param store The KeyStore.
     */
    public KeyStoreIdentities(KeyStoreManager store) {
        // The delegate looks up the store's key manager on every call, so it follows any changes
        // to the store.
        this.store = store;
        keyManager = new KeyManagerDelegate(this.store);
    }

    /**
     * Returns the KeyManager associated with the store, for use in TLS/SSL connections
     *
     * @return the key manager.
     */
    @Override
    final public X509KeyManager getKeyManager() {
        return keyManager;
    }

    /**
     * Returns an identity.
     *
     * @param alias The alias of the identity.
     * @return The private identity.
     * @throws ExIdentityNotFound    An identity with the alias was not found in the KeyStore.
     * @throws ExIdentityInvalidType The entry with the alias is not a private key entry.
     */
    public final TrustEntryWithKey getIdentity(String alias) {
        return toIdentity(alias, getEntry(alias));
    }

    /**
     * Returns the identities with private keys from the store.
     *
     * @return The identities with private keys from the store.
     */
    public final Collection getIdentities() {
        // The results come back sorted by alias, because PrivateIdentity implements Comparable.
        // Entries that are not private-key entries are skipped.
        KeyStore.Entry entry;
        Set identities = new TreeSet();
        Enumeration aliases = store.getAliases();
        while (aliases.hasMoreElements()) {
            String alias = (String) aliases.nextElement();
            if ((entry = store.getEntry(alias)) instanceof KeyStore.PrivateKeyEntry) {
                identities.add(toIdentity(alias, (KeyStore.PrivateKeyEntry) entry));
            }
        }
        return identities;
    }

    /**
     * Add the identity with the given private key and certificate.
     *
     * @param key               The private key.
     * @param certificateChain  The private key's certificate chain.
     * @param checkValidityDate Whether the certificate chain must be checked or not.
     * @return The PrivateIdentity entry that was added.
     * @throws ExIdentityAlreadyExists  An identity with a matching certificate already exists.
     * @throws ExIdentityMultipleFound Multiple identities matched the certificate.
     */
    public final TrustEntryWithKey addIdentity(Key key, X509Certificate[] certificateChain, boolean checkValidityDate) {
        // A duplicate check runs before anything is written: an identity whose leaf subject
        // matches an existing entry is rejected.
        if (checkValidityDate) {
            CertificateUtil.checkValidity(certificateChain);
        }
        String isAlias;
        if ((isAlias = findAlias(certificateChain)) != null) {
            throw new ExIdentityAlreadyExists(isAlias);
        }
        // The new alias comes from the store. The entry is only in memory until save writes it.
        String isNewAlias = store.nextAlias();
        KeyStore.PrivateKeyEntry newEntry = toEntry(key, certificateChain);
        store.setPrivateKey(isNewAlias, newEntry);
        try {
            store.save();
        } catch (RuntimeException runtimeException) {
            // undo the addition when the store could not be saved
            store.deleteEntry(isNewAlias);
            throw runtimeException;
        }
        return toIdentity(isNewAlias, newEntry);
    }

    /**
     * Replaces an identity with the given private key and certificate.
     *
     * @param alias             The alias of the existing private key.
     * @param key               The private key.
     * @param certificateChain  The private key's certificate chain.
     * @param checkValidityDate Whether the certificate chain must be checked or not.
     * @return The PrivateIdentity entry that was stored.
     * @throws ExIdentityNotFound    An identity with the alias was not found in the KeyStore.
     * @throws ExIdentityInvalidType The entry with the alias is not a private key entry.
     */
    public final TrustEntryWithKey replaceIdentity(String alias, Key key, X509Certificate[] certificateChain, boolean checkValidityDate) {
        if (checkValidityDate) {
            CertificateUtil.checkValidity(certificateChain);
        }
        KeyStore.PrivateKeyEntry oldEntry;
        // getEntry already throws when the alias is missing, so this null check never triggers.
        if ((oldEntry = getEntry(alias)) == null) {
            throw new ExIdentityNotFound(alias);
        }
        KeyStore.PrivateKeyEntry newEntry = toEntry(key, certificateChain);
        // The old entry is kept so it can be restored if the save fails.
        store.setPrivateKey(alias, newEntry);
        try {
            store.save();
        } catch (RuntimeException runtimeException) {
            // restore the previous entry when the store could not be saved
            store.setPrivateKey(alias, oldEntry);
            throw runtimeException;
        }
        return toIdentity(alias, newEntry);
    }

    /**
     * Converts the private KeyStore entry to a private identity.
     *
     * @param alias The alias of the identity.
     * @param entry The KeyStore entry for the identity.
     * @return The PrivateIdentity for the entry.
     */
    public static TrustEntryWithKey toIdentity(String alias, KeyStore.PrivateKeyEntry entry) {
        PrivateKey key = entry.getPrivateKey();
        X509Certificate[] certificateChain;
        // The identity's name is the first common name from the chain, as returned by
        // CertificateUtil.getFirstCommonName.
        String issuerName = CertificateUtil.getFirstCommonName(certificateChain = CertificateUtil.toX509Array(entry.getCertificateChain()));
        return new PrivateIdentity(alias, issuerName, key, certificateChain);
    }

    /**
     * Transforms an identity into a KeyStore entry.
     *
     * @param key              The private key
     * @param certificateChain The certificate chain to the private key.
     * @return The KeyStore entry for the identity.
     */
    private static KeyStore.PrivateKeyEntry toEntry(Key key, X509Certificate[] certificateChain) {
        // Throws ClassCastException if the key is not a PrivateKey.
        return new KeyStore.PrivateKeyEntry((PrivateKey) key, certificateChain);
    }

    /**
     * Returns the KeyStore entry for the private identity.
     *
     * @param alias The alias for the private identity.
     * @return The KeyStore entry.
     * @throws ExIdentityNotFound    The private identity does not exist.
     * @throws ExIdentityInvalidType The entry is not a private key entry.
     */
    public KeyStore.PrivateKeyEntry getEntry(String alias) {
        KeyStore.Entry entry;
        if ((entry = store.getEntry(alias)) == null) {
            throw new ExIdentityNotFound(alias);
        }
        if (!(entry instanceof KeyStore.PrivateKeyEntry)) {
            throw new ExIdentityInvalidType(alias, entry);
        }
        return (KeyStore.PrivateKeyEntry) entry;
    }

    /**
     * Returns the alias of the matching identity.
     *
     * @param certificateChain The certificate chain presented by the client.
     * @return The alias of the matching certs if found, null if an identity was not found.
     * @throws ExIdentityMultipleFound Multiple identities matched the subject in the certificate chain.
     */
    public String findAlias(X509Certificate[] certificateChain) {
        // Only the first certificate of the chain is compared. An empty chain throws.
        X509Certificate certificate = certificateChain[0];
        List aliasList = new ArrayList();
        String alias;
        Enumeration aliases = store.getAliases();
        while (aliases.hasMoreElements()) {
            alias = (String) aliases.nextElement();
            X509Certificate entryCert;
            // Any alias with a certificate is checked, including entries that hold only a
            // certificate.
            if ((entryCert = store.getCertificate(alias)) != null && matcher.equivalent(entryCert, certificate)) {
                aliasList.add(alias);
            }
        }
        if (aliasList.isEmpty()) {
            return null;
        } else if (aliasList.size() > 1) {
            throw new ExIdentityMultipleFound(aliasList);
        }
        return (String) aliasList.get(0);
    }

}
