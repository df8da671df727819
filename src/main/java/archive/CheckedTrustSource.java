package archive;

import javax.net.ssl.X509TrustManager;

/**
 * Wraps another trust source and hands each server certificate chain that it accepts to a {@link CertificateHolder}.
 */
public final class CheckedTrustSource implements TrustManagerSource {

    private final CertificateHolder validator;
    private final TrustManagerSource trustSource;

    /**
     * Each getTrustManager() call wraps a fresh manager from the inner source.
     */
    public CheckedTrustSource(TrustManagerSource trustSource, CertificateHolder validator) {
        this.trustSource = trustSource;
        this.validator = validator;
    }

    @Override
    public final X509TrustManager getTrustManager() {
        // A new wrapper is made per call; nothing is cached here.
        return new CheckingTrustManager(trustSource.getTrustManager(), validator);
    }
}
