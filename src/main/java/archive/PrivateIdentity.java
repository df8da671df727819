package archive;

import arc.network.secure.CertificateUtil;

import java.security.Key;
import java.security.cert.X509Certificate;

/**
 * An identity that has both a private key and a certificate chain. It sorts by alias in natural
 * order.
 */
public final class PrivateIdentity implements TrustEntryWithKey, Comparable {

    private final static NaturalOrderComparator comparator = new NaturalOrderComparator();

    /**
     * The alias to this identity.
     */
    private final String alias;
    /**
     * The name associated with the identity.
     */
    private final String name;
    /**
     * The private key associated with the identity.
     */
    private final Key key;
    /**
     * The certificate chain associated with the identity.
     */
    private final X509Certificate[] certificates;

    /**
     * Creates a new PrivateIdentity.
     *
     * @param alias        the alias for the identity.
     * @param name         the name associated with the identity.
     * @param key          the private key associated with the identity.
     * @param certificates the certificate chain associated with the identity.
     */
    public PrivateIdentity(String alias, String name, Key key, X509Certificate[] certificates) {
        this.alias = alias;
        this.name = name;
        this.key = key;
        this.certificates = certificates;
    }

    /**
     * Returns the alias used for the identity.
     *
     * @return the alias used for the identity.
     */
    @Override
    public final String getAlias() {
        return alias;
    }

    /**
     * Returns the name associated with the identity.
     *
     * @return the name associated with the identity.
     */
    @Override
    public final String getSubject() {
        return name;
    }

    /**
     * Returns the private key associated with the identity.
     *
     * @return the private key associated with the identity.
     */
    @Override
    public final Key getPrivateKey() {
        return key;
    }

    /**
     * Returns the first certificate of the chain associated with the identity.
     *
     * @return the first certificate of the chain associated with the identity.
     */
    @Override
    public final X509Certificate getCertificate() {
        // The chain must hold at least one certificate, or this throws.
        return certificates[0];
    }

    /**
     * Returns the certificate chain associated with the identity.
     *
     * @return the certificate chain associated with the identity.
     */
    @Override
    public final X509Certificate[] getChain() {
        return certificates;
    }

    /**
     * Returns true iff all the certificates of the chain are valid.
     *
     * @return true iff all the certificates of the chain are valid.
     */
    @Override
    public final boolean isTrusted() {
        return CertificateUtil.areAllValid(certificates);
    }

    /**
     * Compares this object with the specified object for order by alias.  Returns a negative integer, zero, or a positive integer as this object is less
     * than, equal to, or greater than the specified object.
     *
     * @param object the Object to be compared.
     * @return a negative integer, zero, or a positive integer as this object is less than, equal to, or greater than the specified object.
     * @throws ClassCastException if the specified object's type prevents it from being compared to this Object.
     */
    @Override
    public final int compareTo(Object object) {
        // This casts to TrustEntryWithKey, so comparing against a certificate-only entry throws
        // ClassCastException.
        return comparator.compareNatural(alias, ((TrustEntryWithKey) object).getAlias());
    }
}
