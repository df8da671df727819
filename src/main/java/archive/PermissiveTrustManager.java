/*
 * Validates certificate chains with a supplied X509TrustManager. When none was given, it uses the
 * platform's default manager, looked up again on each check. Checked CertificateExceptions are
 * rethrown unchecked, so the check methods declare no throws clause.
 */
package archive;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/** Validates certificates with the given trust manager, or with the platform default if none is given. */
final class PermissiveTrustManager implements X509TrustManager {

	private final X509TrustManager delegate;
	
	public PermissiveTrustManager(X509TrustManager delegate) {
		this.delegate = delegate;
	}

	@Override
	public final void checkClientTrusted(X509Certificate[] chain, String type) {
		try {
			trustManager().checkClientTrusted(chain, type);
		} catch ( CertificateException e ) {
			// sneakyThrow never returns; the throw before the call only tells the compiler the
			// method ends here, while the CertificateException itself propagates unchanged.
			throw sneakyThrow(e);
		}
	}

	@Override
	public final void checkServerTrusted(X509Certificate[] chain, String type) {
		try {
			trustManager().checkServerTrusted(chain, type);
		} catch ( CertificateException e ) {
			throw sneakyThrow(e);
		}
	}

	@Override
	public final X509Certificate[] getAcceptedIssuers() {
		// Without a delegate, no default manager is looked up here and null is returned.
		return delegate == null ? null : delegate.getAcceptedIssuers();
	}

	private X509TrustManager trustManager() throws CertificateException {
		if ( delegate != null )
			return delegate;
		try {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// Passing a null KeyStore makes the factory use the platform's default trust store.
			factory.init((KeyStore) null);
			for ( TrustManager tm : factory.getTrustManagers() )
				if ( tm instanceof X509TrustManager )
					return (X509TrustManager) tm;
		} catch ( GeneralSecurityException e ) {
			throw new CertificateException(e);
		}
		throw new CertificateException("No default X509TrustManager available");
	}

	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T)t;
	}
}
