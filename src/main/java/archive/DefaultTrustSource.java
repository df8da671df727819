/*
 * Supplies a trust manager: the wrapped source's manager when one was given, otherwise the
 * platform's default X509 trust manager.
 */
package archive;

import arc.network.secure.ExKeyStoreProblem;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class DefaultTrustSource implements TrustManagerSource {

    private final TrustManagerSource source;

    public DefaultTrustSource() {
        this(null);
    }

    public DefaultTrustSource(TrustManagerSource source) {
        this.source = source;
    }

    @Override
    public final X509TrustManager getTrustManager() {
        if (source != null) {
            return source.getTrustManager();
        }
        return platformTrustManager();
    }

    /**
     * Builds a new factory on every call; init with a null KeyStore makes it use the JVM's default
     * trust store, and the first X509TrustManager it returns is used.
     */
    private static X509TrustManager platformTrustManager() {
        try {
            final TrustManagerFactory trustManagerFactory = TrustManagerFactory
                    .getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            for (TrustManager trustManager : trustManagerFactory.getTrustManagers()) {
                if (trustManager instanceof X509TrustManager) {
                    return (X509TrustManager) trustManager;
                }
            }
        } catch (GeneralSecurityException e) {
            // Algorithm or store failures are rethrown as ExKeyStoreProblem; a factory that yields
            // no X509 manager ends in the IllegalStateException below.
            throw new ExKeyStoreProblem("Could not create TrustManager", e);
        }
        throw new IllegalStateException("No X509TrustManager available");
    }
}
