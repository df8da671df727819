/*
 * Wraps an X509 trust manager. Client checks and accepted issuers are passed straight to the
 * delegate, and each server chain is handed to the holder after the delegate accepts it.
 */
package archive;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

final class CheckingTrustManager implements X509TrustManager {

    private final CertificateHolder validator;
    private final X509TrustManager delegate;

    public CheckingTrustManager(X509TrustManager delegate, CertificateHolder validator) {
        this.delegate = delegate;
        this.validator = validator;
    }

    @Override
    public final void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {
        delegate.checkClientTrusted(certs, authType);
    }

    @Override
    public final void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
        delegate.checkServerTrusted(certs, authType);
        // Reached only when the delegate did not throw, so the holder receives only accepted
        // chains.
        validator.setCertificates(certs);
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        return delegate.getAcceptedIssuers();
    }
}
