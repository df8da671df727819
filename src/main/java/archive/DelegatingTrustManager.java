/*
 * Checks client and server certificate chains against the trust manager of a KeyStoreManager. Any
 * check is first rejected with ExEmptyTrustStore while the store has no certificates.
 */
package archive;

import arc.network.secure.ExEmptyTrustStore;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/** Accepts certificates if they exist in the underlying trust store. */
final class DelegatingTrustManager implements X509TrustManager {

	private final KeyStoreManager keyStore;
	
	public DelegatingTrustManager(KeyStoreManager keyStore) {
		this.keyStore = keyStore;
	}

	@Override
	public final void checkClientTrusted(X509Certificate[] chain, String type) throws CertificateException {
		if ( ! keyStore.hasCertificates() ) 
			throw new ExEmptyTrustStore();
		// The trust manager is asked for on every call rather than held in a field, so each check
		// uses whatever the store returns at that moment.
		keyStore.getTrustManager().checkClientTrusted(chain, type);
	}

	@Override
	public final void checkServerTrusted(X509Certificate[] chain, String type) throws CertificateException {
		if ( ! keyStore.hasCertificates() ) 
			throw new ExEmptyTrustStore();
		keyStore.getTrustManager().checkServerTrusted(chain, type);
	}

	@Override
	public final X509Certificate[] getAcceptedIssuers() {
		return keyStore.getTrustManager().getAcceptedIssuers();
	}
}
