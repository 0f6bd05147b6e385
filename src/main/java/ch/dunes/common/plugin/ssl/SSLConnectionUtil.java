package ch.dunes.common.plugin.ssl;

import ch.dunes.util.VSOPathConstants;

import com.vmware.o11n.security.JSSECACertsCache;

import java.io.File;
import java.io.FileOutputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Hashtable;

/**
 * Utility for handling ssl certificates.<br>
 * This includes the retrieving of certificate information and the
 * installation of certificates to the keystore.
 * 
 *
 */
public class SSLConnectionUtil {

	public static final String HOST_NAME_VERIFIED = "hostNameVerified";
	public static final String CERTIFICATES_TRUSTED = "certificatesTrusted";
	public static final String CERTIFICATES_AS_STRING = "certificatesAsString";

	// certificates last presented for each host:port, so the certificate that was shown is the one installed
	private static final Hashtable<String, X509Certificate[]> shownCertificates = new Hashtable<String, X509Certificate[]>();

	/**
	 * Collects information about the certificate of an https connection for a
	 * given hostname / port and stores its information into a hashtable.<br>
	 * The following entries will be set:<br>
 	 * {@link #CERTIFICATES_TRUSTED} - true if the certificate of the connection are trusted, else false<br>
 	 * {@link #CERTIFICATES_AS_STRING} - the information about all certificates as string<br>
	 * 
	 * @param host
	 * @param port
	 * @return the hashtable containing the values.
	 * @throws Exception
	 */
	public Hashtable<String, Object> getCertificateInfo(String host, int port) throws Exception {

		// With no certificate presented, the table is returned empty, without either key.
		Hashtable<String, Object> result = new Hashtable<String, Object>(5);
		SSLCertificateExportTool connectionVerifier = new SSLCertificateExportTool(host, port);
		X509Certificate[] peerCertificates = connectionVerifier.exportCertificate(true);
		if ((peerCertificates != null) && (peerCertificates.length > 0)) {
			// Keyed as "host:port", for example "myhost:443"; installCertificates must build the
			// same string to find it.
			shownCertificates.put(host + ":" + port, peerCertificates);
			String certsAsString = getCertificateValues(peerCertificates);
			result.put(CERTIFICATES_AS_STRING, certsAsString);
			result.put(CERTIFICATES_TRUSTED, connectionVerifier.isCertsTrusted() ? Boolean.TRUE : Boolean.FALSE);
		}
		return result;
	}

	/**
	 * Installs the certificate of an https connection for a
	 * given hostname / port into the keystore
	 * 
	 * @param host
	 * @param port
	 * @throws Exception
	 */
	public void installCertificates(String host, int port) throws Exception {

		// remove lets a shown chain be installed only once. A later install, or one without a
		// prior getCertificateInfo, connects again and takes only the leaf.
		X509Certificate[] certs = shownCertificates.remove(host + ":" + port);
		if (certs == null) {
			SSLCertificateExportTool connectionVerifier = new SSLCertificateExportTool(host, port);
			certs = connectionVerifier.exportCertificate(false);
		}
		if ((certs != null) && (certs.length > 0)) {
			// install the first certificate
			writeCertificateToKeyStore(certs[0]);
			// Refreshes so the cache reflects the keystore just written.
			JSSECACertsCache.getInstance().refreshCache();
		}
	}

	/*
	 * Write certificate to jssecacerts keystore
	 */
	private void writeCertificateToKeyStore(Certificate cert) throws Exception {
		KeyStore keyStore = JSSECACertsCache.getInstance().getKeyStore();
		String alias = null;
		// A certificate already present is neither added again nor saved.
		if (keyStore.getCertificateAlias(cert) == null) {
			// Certificate not yet present: add it under a free alias and save the keystore.
			String rootAlias = "ssl:_imported_";

			int counter = 1;
			alias = rootAlias + counter;
			while (keyStore.getCertificate(alias) != null) {
				alias = rootAlias + counter;
				counter++;
			}
			// The entry goes into the cached KeyStore object, which is then written out whole.
			keyStore.setCertificateEntry(alias, cert);
			saveKeyStore(keyStore);
		}
	}

	/*
	 * Writes a keystore to its permanent storage
	 */
	private void saveKeyStore(KeyStore keyStore) throws Exception {
		File keyStoreFile = new File(VSOPathConstants.getKeystoreFile());
		// Falls back to jssecacerts under java.home when the configured keystore file does not
		// exist.
		if (!keyStoreFile.exists()) {
			keyStoreFile = new File(System.getProperty("java.home") + "/lib/security/jssecacerts");
		}
		char keyStorePassword[] = "dunesdunes".toCharArray();

		FileOutputStream keyStoreOutputStream = null;
		try {
			// Opened with append false, so the file is replaced entirely by the stored keystore.
			keyStoreOutputStream = new FileOutputStream(keyStoreFile, false);
			keyStore.store(keyStoreOutputStream, keyStorePassword);
			keyStoreOutputStream.flush();
		} finally {
			if (keyStoreOutputStream != null) {
				try {
					keyStoreOutputStream.close();
				} catch (Exception e) {
					// do nothing
				}
			}
		}
	}

	private String getCertificateValues(X509Certificate[] certs) throws Exception {

		StringBuilder builder = new StringBuilder();
		for (X509Certificate certificate : certs) {
			String[] values = CertificateAttributeViewHelper.getInformationValues(certificate);
			String[] keys = CertificateAttributeViewHelper.getInformationKeys();
			// Keys and values are paired by index; both arrays have eight entries.
			for (int i = 0; i < values.length; i++) {
				builder.append(keys[i] + " : " + values[i] + "\n");
			}
			builder.append("----------#----------\n");
		}

		// Returns null, not an empty string, for an empty array.
		return (builder.length() > 0) ? builder.toString() : null;
	}
}
