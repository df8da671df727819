/*
 * Manages trusted certificates in a KeyStoreManager and exposes a trust manager that checks chains
 * against them. Imports and replacements find existing entries with a certificate equivalence test
 * and change one alias at a time. The store is saved after each change, and that change is undone
 * in memory if the save throws.
 */
package archive;

import arc.network.secure.CertificateUtil;
import arc.network.secure.ExTrustAlreadyExists;
import arc.network.secure.ExTrustInvalidType;
import arc.network.secure.ExTrustMultipleFound;
import arc.network.secure.ExTrustNotFound;

import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.net.ssl.X509TrustManager;

/** Retrieves a trust manager that validates against a keystore. */
public final class TrustStoreManager implements TrustManagerSource {

	/** This is where trusted certificates are stored. */
	public final KeyStoreManager keyStore;
	private X509TrustManager trustManager;
	
	private final Equivalence comparator = new CertSubjectEquivalence();
	
	public TrustStoreManager(KeyStoreManager keyStore) {
		this.keyStore = keyStore;
		// The trust manager is built once around the same KeyStoreManager and asks it for state on
		// each check.
		trustManager = new DelegatingTrustManager(keyStore);
	}


	@Override public final X509TrustManager getTrustManager() {
		return trustManager;
	}
	
	public final Collection<TrustEntry> listCertificates() {
		Enumeration<String> e = keyStore.getAliases();
		// A TreeSet orders entries by their natural ordering and keeps only one of any entries
		// that compare equal.
		Set<TrustEntry> list = new TreeSet<>();
		while ( e.hasMoreElements() ) {
			String alias = e.nextElement();
			X509Certificate cert = keyStore.getCertificate(alias);
			// Aliases without a certificate are skipped.
			if ( cert != null )
				list.add(newEntry(alias, cert));
		}
		return list;
	}

	
	// =========
	// Insert
	// =========
	
	/** Inserts certificate into the trust store. */
	public final Collection<TrustEntry> importCertificates(X509Certificate[] certs, boolean verify) {
		List<TrustEntry> list = new ArrayList<>();
		// Each certificate is saved on its own, so if a later one fails, the earlier ones stay
		// imported.
		for ( X509Certificate cert : certs )
			list.add(importCertificate(cert, verify));
		return list;
	}

	
	private TrustEntry importCertificate(X509Certificate cert, boolean verify) {
		if ( verify ) CertificateUtil.checkValidity(new X509Certificate[] { cert });
		
		// findAlias throws ExTrustMultipleFound if two or more stored certificates are equivalent
		// to this one.
		String alias = findAlias(cert);

		if ( alias != null ) 
			throw new ExTrustAlreadyExists(alias);
			
		alias = keyStore.nextAlias();
		
		keyStore.setCertificate(alias, cert);
		
		// If save fails, the new entry is removed so the store is left as it was before the
		// import.
		try {
			keyStore.save();
		} catch ( RuntimeException e ) {
			// Only a RuntimeException triggers the rollback; the entry is removed from memory and
			// the exception rethrown.
			keyStore.deleteEntry(alias);
			throw e;
		}

		return newEntry(alias, cert);
	}

	
	// =========
	// Update
	// =========
	
	public final Collection<TrustEntry> replaceCertificates(X509Certificate[] certs, boolean verify) {
		List<TrustEntry> list = new ArrayList<>();
		for ( X509Certificate cert : certs ) {
			// Each certificate is looked up and replaced before the next, so an ExTrustNotFound
			// for a later one leaves earlier replacements saved.
			String alias = findAlias(cert);
			if ( alias == null ) 
				throw new ExTrustNotFound(cert);
			list.add(replaceCertificate(alias, cert, verify));
		}
		return list;
	}
	
	
	private TrustEntry replaceCertificate(String alias, X509Certificate cert, boolean verify) {
		if ( verify ) CertificateUtil.checkValidity(new X509Certificate[] { cert });
		
		// The old certificate is saved first so a failed save can restore it.
		X509Certificate old = getCertificate(alias);
		
		keyStore.setCertificate(alias, cert);
		
		try {
			keyStore.save();
		} catch ( RuntimeException e ) {
			// The old certificate is put back only in memory; the store is not saved again.
			keyStore.setCertificate(alias, old);
			throw e;
		}
		
		return newEntry(alias, cert);
	}
	
	
	public static TrustEntry newEntry(String alias, X509Certificate cert) {
		// The entry gets the certificate's common name alongside its alias.
		String cn = CertificateUtil.getCommonName(cert);
		return new CertificateOnlyIdentity(alias, cn, cert);
	}
	

	public X509Certificate getCertificate(String alias) {
		KeyStore.Entry entry = keyStore.getEntry(alias);
		
		if ( entry == null )
			throw new ExTrustNotFound(alias);
		
		if ( ! ( entry instanceof KeyStore.TrustedCertificateEntry ) )
			throw new ExTrustInvalidType(alias, entry);
		
		KeyStore.TrustedCertificateEntry cert = (KeyStore.TrustedCertificateEntry) entry;
		return (X509Certificate) cert.getTrustedCertificate();
	}

	
	private String findAlias(X509Certificate certificate) {
		List<String> matched = new ArrayList<>();
		Enumeration<String> en = keyStore.getAliases();
		while ( en.hasMoreElements() )
		{
			String alias = en.nextElement();
			X509Certificate cert = keyStore.getCertificate(alias);
			if ( cert != null && comparator.equivalent(cert, certificate) ) 
				matched.add(alias);
		}
		
		// Example: matches on aliases a and b raise ExTrustMultipleFound listing both, while no
		// match at all gives null.
		if ( matched.isEmpty() )
			return null;
		
		if ( matched.size() > 1 )
			throw new ExTrustMultipleFound(matched);
		
		return matched.get(0);
	}
}
