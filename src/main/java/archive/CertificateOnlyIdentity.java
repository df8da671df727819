package archive;

import arc.network.secure.CertificateUtil;

import java.security.cert.X509Certificate;

/**
 * An entry that holds a certificate but no private key. It sorts by alias in natural order.
 */
public final class CertificateOnlyIdentity implements TrustEntry, Comparable {

    /**
     * The comparator used to compare one CertificateOnlyIdentity against another.
     */
    private final static NaturalOrderComparator comparator = new NaturalOrderComparator();
    /**
     * The certificate associated with the identity.
     */
    private final X509Certificate certificate;
    /**
     * The alias to the certificate.
     */
    private final String alias;
    /**
     * The name associated with the certificate.
     */
    private final String name;

    /**
     * Creates a new CertificateOnlyIdentity.
     *
     * @param alias       the alias for the certificate.
     * @param name        the name associated with the identity.
     * @param certificate the certificate associated with the identity.
     */
    public CertificateOnlyIdentity(String alias, String name, X509Certificate certificate) {
        this.alias = alias;
        this.name = name;
        this.certificate = certificate;
    }

    /**
     * Returns the alias used for the certificate.
     *
     * @return the alias used for the certificate.
     */
    @Override
    public final String getAlias() {
        return alias;
    }

    /**
     * Returns the name associated with the certificate.
     *
     * @return the name associated with the certificate.
     */
    @Override
    public final String getSubject() {
        return name;
    }

    /**
     * Returns the certificate associated with the identity.
     *
     * @return the certificate associated with the identity.
     */
    @Override
    public final X509Certificate getCertificate() {
        return certificate;
    }

    /**
     * Returns true iff the certificate is within its validity period.
     *
     * @return true iff the certificate is within its validity period.
     */
    @Override
    public final boolean isTrusted() {
        return CertificateUtil.isWithinValidity(certificate);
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
        // Aliases are compared with the shared natural order, so numeric aliases sort after
        // non-numeric ones.
        return comparator.compareNatural(alias, ((TrustEntry) object).getAlias());
    }
}
