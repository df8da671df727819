/*
 * Holds a replaceable, clearable array of X509 certificates; setting and clearing lock the object.
 */
package archive;

import java.security.cert.X509Certificate;

public class CertificateHolder {

	public X509Certificate[] certificates;
	
	public synchronized void setCertificates(X509Certificate[] certificates) {
		// Filled into a new array, so later writes to the caller's array leave the held one
		// unchanged.
		this.certificates = new X509Certificate[certificates.length];
		for ( int i=0; i < certificates.length; i++ )
			this.certificates[i] = certificates[i];
	}

	public CertificateHolder() {
	}
	
	public synchronized void clear() {
		this.certificates = null;
	}

	public CertificateHolder(byte ignored) {
		this();
	}
}
