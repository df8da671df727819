package arc.network.secure;

import java.security.cert.CertificateException;

/**
 * A certificate cannot be checked because the trust store holds no certificate.
 */
public class ExEmptyTrustStore extends CertificateException {
    public ExEmptyTrustStore() {
        // Code that catches CertificateException also catches this.
        super("The trust store is empty");
    }
}
