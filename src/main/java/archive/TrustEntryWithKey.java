/*
 * Extends a certificate entry with a private key and certificate chain.
 */
package archive;

import java.security.Key;
import java.security.cert.X509Certificate;

public interface TrustEntryWithKey extends TrustEntry {
	
	Key getPrivateKey();
	
	X509Certificate[] getChain();
}
