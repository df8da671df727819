/*
 * Describes a stored certificate by alias, subject, certificate and trust flag.
 */
package archive;

import java.security.cert.X509Certificate;

public interface TrustEntry {

	String getAlias();
	
	String getSubject();
	
	X509Certificate getCertificate();
	
	boolean isTrusted();
}
