package ch.dunes.common.plugin.ssl;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * This class verifies if an https connection to a given host is possible.<br>
 * It will also export the certificates presented by the server and record
 * whether they are trusted.
 * 
 *
 */
public class SSLCertificateExportTool {

	private List<X509Certificate> connectionCertificates;
	/**
	 * Starts true and is only ever set to false, so it stays false for later calls on the same
	 * instance.
	 */
	private boolean certsTrusted = true;
	private String host;
	private int port;
	private String hostName = null;

	public SSLCertificateExportTool(String host, int port) {
		this.host = host;
		this.port = port;
	}

	/**
	 * Will export the certificate from a https connection to the configured
	 * host on the configured port.
	 * 
	 * @param includeChain set to true for including the certificate chain into the result.
	 * 
	 * @return certificate
	 * @throws IOException
	 * @throws KeyManagementException
	 * @throws NoSuchAlgorithmException
	 */
	public synchronized X509Certificate[] exportCertificate(final boolean includeChain) throws IOException, NoSuchAlgorithmException, KeyManagementException {

		// Reset on every call; filled by the trust manager during the handshake.
		connectionCertificates = new ArrayList<X509Certificate>();

		// Create a trust manager that does not validate certificate chains
		TrustManager[] trustAllCerts = new TrustManager[] { new X509TrustManager() {

			public X509Certificate[] getAcceptedIssuers() {
				return null;
			}

			public void checkClientTrusted(X509Certificate[] certs, String authType) {
			}

			// The keystore check never rejects the chain here; its outcome is only recorded in
			// certsTrusted.
			public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
				// An expired or not-yet-valid leaf throws before anything is recorded, so the
				// export then returns null.
				certs[0].checkValidity();

				try {
					new AllKeystoresTrustManager().checkServerTrusted(certs, authType);
				} catch (Exception t) {
					certsTrusted = false;
				}

				if (includeChain) {
					for (X509Certificate certificate : certs) {
						connectionCertificates.add(certificate);
					}
				} else {
					connectionCertificates.add(certs[0]);			
				}
			}
		} };

		// Install the all-trusting trust manager
		SSLContext sc = SSLContext.getInstance("SSL");
		sc.init(null, trustAllCerts, new java.security.SecureRandom());

		// Create socket factory
		SSLSocketFactory sslSocketFactory = sc.getSocketFactory();
		SSLSocket socket = (SSLSocket)sslSocketFactory.createSocket(host, port);
		try {
			// Handshake failures are swallowed; certificates recorded before the failure are still
			// returned. IOExceptions other than SSLException propagate.
			socket.startHandshake(); 
		} catch (SSLException e) {
			// do nothing
		} finally {
			socket.close();
		}

		X509Certificate[] result = null;
		// The result is null, never an empty array, when nothing was recorded.
		if (connectionCertificates.size() > 0) {
			result = new X509Certificate[connectionCertificates.size()];
			result = connectionCertificates.toArray(result);	
		} else {
			result = null;
		}
		return result;
	}

	public boolean isCertsTrusted() {
		return certsTrusted;
	}

	public String getHostName() {
		return hostName;
	}
}
