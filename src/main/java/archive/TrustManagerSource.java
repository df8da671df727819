/*
 * Supplies an X509TrustManager to callers such as SslContextFactory.
 */
package archive;

import javax.net.ssl.X509TrustManager;

public interface TrustManagerSource {
	X509TrustManager getTrustManager();
}
