/*
 * Treats two X.509 certificates as equivalent when their subject distinguished names are equal.
 * Both arguments must be X509Certificate, or the casts throw ClassCastException.
 */
package archive;

import java.security.cert.X509Certificate;

/**
 * Certificate matching based on certificate subject.
 */
public final class CertSubjectEquivalence implements Equivalence {
    @Override
    final public boolean equivalent(Object object, Object object2) {
        X509Certificate a = (X509Certificate) object;
        X509Certificate b = (X509Certificate) object2;
        X509Certificate x509Certificate = a;
        return a.getSubjectDN().equals(b.getSubjectDN());
    }
}
