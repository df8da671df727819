/*
 * Builds a TLS SSLContext from an optional key manager source and an optional trust manager
 * source, taking one manager from each.
 */
package archive;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

/** Creates instances of SSLContext from a key manager and trust manager. */
public final class SslContextFactory {

	private final KeyManagerProvider keyManagerSource;
	private final TrustManagerSource trustManagerSource;

	public SslContextFactory(KeyManagerProvider keyManagerSource, TrustManagerSource trustManagerSource) {
		this.keyManagerSource = keyManagerSource;
		this.trustManagerSource = trustManagerSource;	
	}

	public final SSLContext createSslContext() {
		// A null source gives a null array, which SSLContext.init answers by using the installed
		// providers' default managers.
		KeyManager[] keyManager = keyManagerSource == null ? null : new KeyManager[] { keyManagerSource.getKeyManager() };
		TrustManager[] trustManager = trustManagerSource == null ? null : new TrustManager[] { trustManagerSource.getTrustManager() };
		
		try {
			SSLContext sslContext = SSLContext.getInstance("TLS");
			sslContext.init(keyManager, trustManager, null);
			return sslContext;
		} catch ( Exception e ) {
			// Any failure, checked or not, is passed to Util.wrap and the result thrown.
			throw Util.wrap(e);
		}
	}
}
