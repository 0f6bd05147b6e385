package ch.dunes.common.plugin.ssl;

import com.vmware.o11n.security.JSSECACertsCache;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertPath;
import java.security.cert.CertPathValidator;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXParameters;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.net.ssl.X509TrustManager;

import org.apache.log4j.Logger;

/**
 * Accepts a server chain when its leaf is already stored in jssecacerts, or when the whole chain
 * validates by PKIX against jssecacerts, or failing that against the JRE cacerts.
 */
public class AllKeystoresTrustManager implements X509TrustManager {

	private static final Logger log = Logger.getLogger(AllKeystoresTrustManager.class);
	/**
	 * Does nothing; client certificates are not checked.
	 */
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
	}

	/**
	 * {@inheritDoc}
	 * This method checks whether the given keystore contains the given
	 * certificate or its issuers.
	 */
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {

		// Every certificate must be within its validity dates; checkValidity throws before any
		// keystore lookup, so an expired intermediate rejects the chain even if the leaf is
		// stored.
		for (X509Certificate x509Certificate : chain) {
			x509Certificate.checkValidity();
		}
		JSSECACertsCache.getInstance().refreshCache();
		// search for the first certificate in the chain
		String alias = null;
		try {
			// Only the leaf, chain[0], is looked up; an empty chain throws
			// ArrayIndexOutOfBoundsException here.
			alias = JSSECACertsCache.getInstance().getCertificateAlias(chain[0]);
		} catch (KeyStoreException e) {
			throw new CertificateException("KeyStore was not initialized.", e);
		}
		if (alias != null) {
			// alias found for first certificate.
			// this means that we have already set the certificateEntry and now
			// we can trust the certificates
		} else {
			log.debug("checkServerTrusted() --> no alias found in jssecacerts");
			// we have not yet found an alias.
			// this means that the certificate has not yet been trusted. We
			// should see if our CACerts trust this certificate
			CertPath certPath = createCertPath(chain);
			try {
				// Any exception from the first store, not only a validation failure, falls back to
				// cacerts.
				validateCertPath(JSSECACertsCache.getInstance().getKeyStore(), certPath);
			} catch (Exception jssecaStoreFail) {
				log.debug("checkServerTrusted() --> validation against jssecacert failed: " + jssecaStoreFail.getMessage(), jssecaStoreFail);
				// could not verify against jssecaCerts
				try {
					validateCertPath(CACertsCache.getInstance().getKeyStore(), certPath);
				} catch (Exception caStoreFail) {
					log.debug("checkServerTrusted() --> validation against cacerts failed: " + caStoreFail.getMessage(), caStoreFail);
					// Only the cacerts failure becomes the cause; the jssecacerts failure is only
					// logged.
					throw new CertificateException("Certificate is not valid.", caStoreFail);
				}
			}
		}
	}

	public X509Certificate[] getAcceptedIssuers() {
		return null;
	}

	/**
	 * Creates a certPath from the given certificates.
	 * 
	 * @param certs the certificates to include in the cert path
	 * @return a cert path containing the given certificates
	 * @throws CertificateException if an error occurs while we create the certificate
	 */
	private CertPath createCertPath(X509Certificate[] certs) throws CertificateException {

		CertificateFactory certFact = CertificateFactory.getInstance("X.509");
		// The path keeps the array order, so the chain must start with the leaf, as TLS delivers
		// it.
		return certFact.generateCertPath(Arrays.asList(certs));
	}

	private void validateCertPath(KeyStore keyStore, CertPath certPath) throws KeyStoreException, InvalidAlgorithmParameterException, NoSuchAlgorithmException, CertPathValidatorException {

		// Every trusted-certificate entry of the store becomes a trust anchor; a store with none
		// throws InvalidAlgorithmParameterException.
		PKIXParameters params = new PKIXParameters(keyStore);
		// no revocation checking
		params.setRevocationEnabled(false);

		CertPathValidator certPathValidator = CertPathValidator.getInstance(CertPathValidator.getDefaultType());
		certPathValidator.validate(certPath, params);
	}
}
