/*
 * An X509TrustManager that accepts a peer chain when its first certificate is stored in the
 * JSSECACertsCache keystore. Otherwise it hands the chain to a default-algorithm trust manager
 * built over that same keystore. Client and server checks share one path and differ only in which
 * delegate method is called. Every failure, including an empty chain or an uninitialised store,
 * surfaces as CertificateException.
 */
package com.vmware.o11n.security;

import java.security.GeneralSecurityException;
import java.security.KeyStoreException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class JSSECACertsTrustManager implements X509TrustManager {

	@Override
	public void checkClientTrusted(X509Certificate[] cert, String authType) throws CertificateException {
		checkTrusted(cert, authType, true);
	}

	@Override
	public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
		checkTrusted(certs, authType, false);
	}

	private void checkTrusted(X509Certificate[] certs, String authType, boolean client) throws CertificateException {
		if (certs == null || certs.length == 0) {
			throw new CertificateException("Certificate is not in JSSECA store.");
		}
		JSSECACertsCache cache = JSSECACertsCache.getInstance();
		try {
			// Only the leaf is matched, and the match must be exact: a stored copy of certs[0] is
			// accepted on its own, without validating the rest of the chain.
			if (cache.getCertificateAlias(certs[0]) != null) {
				return;
			}
		} catch (KeyStoreException e) {
			throw new CertificateException("KeyStore was not initialized.", e);
		}
		X509TrustManager keystoreTrustManager = getKeystoreTrustManager(cache);
		try {
			if (client) {
				keystoreTrustManager.checkClientTrusted(certs, authType);
			} else {
				keystoreTrustManager.checkServerTrusted(certs, authType);
			}
		} catch (CertificateException e) {
			throw new CertificateException("Certificate is not in JSSECA store.", e);
		}
	}

	/**
	 * A new factory is built on each call over the store returned by getKeyStore, which refreshes
	 * it first. The first X509TrustManager found is used, and finding none also raises
	 * CertificateException.
	 */
	private static X509TrustManager getKeystoreTrustManager(JSSECACertsCache cache) throws CertificateException {
		try {
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(cache.getKeyStore());
			for (TrustManager tm : tmf.getTrustManagers()) {
				if (tm instanceof X509TrustManager) {
					return (X509TrustManager) tm;
				}
			}
		} catch (GeneralSecurityException e) {
			throw new CertificateException("KeyStore was not initialized.", e);
		}
		throw new CertificateException("KeyStore was not initialized.");
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		// Returns an empty array; no issuers are advertised.
		return new X509Certificate[0];
	}

}
