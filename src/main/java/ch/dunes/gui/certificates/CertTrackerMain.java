/*
 * Builds a process-wide SSL context whose trust manager decides, server by server, whether to
 * accept a certificate chain. When validation does not allow the dialog to be skipped, it asks the
 * user through a modal dialog. register and createContext run init once: it loads an optional JRE
 * jssecacerts keystore and a user keystore (falling back to the JRE cacerts), then creates the
 * context. During a handshake, checkServerTrusted takes the host recorded by the socket factory
 * proxy and checks it against static sets of rejected hosts and accepted host/fingerprint pairs.
 * It may also write accepted leaf certificates into the user keystore file. Registration is
 * guarded by the class monitor and each check by a lock.
 */
package ch.dunes.gui.certificates;

import ch.dunes.gui.UIUtils;
import ch.dunes.gui.application.Application;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CertTrackerMain {

	private static final Logger log = LoggerFactory.getLogger(CertTrackerMain.class);
	private static KeyStore jssecacertsKeystore;
	private static KeyStore userKeystore;

	private static boolean loaded = false;
	private static final char[] PASSPHRASE_JSSECACERTS = "dunesdunes".toCharArray();
	private static final char[] PASSPHRASE_CACERTS_1 = "changeme".toCharArray();
	private static final char[] PASSPHRASE_CACERTS_2 = "changeit".toCharArray();

	
	/**
	 * Maps a host string to the SHA-1 fingerprint of the leaf certificate the user accepted for it
	 * in this process; alreadyIgnored looks it up by resolved name and by address.
	 */
	private static HashMap<String, String> ignoredCerts = new HashMap<String, String>();
	/**
	 * Hosts whose certificate the user rejected; register clears it only while loading has not yet
	 * succeeded, so after that an entry lasts for the rest of the process.
	 */
	private static HashSet<String> canceledHosts = new HashSet<String>(); 
	
	/**
	 * Held for the whole of checkServerTrusted, so concurrent handshakes are checked one at a
	 * time, including while a dialog is open, and the two static collections are never updated
	 * concurrently.
	 */
	private static final Lock GUI_CERT_VALIDATOR_LOCK = new ReentrantLock();
	private static SSLContext context;
	
	private static String loadedKeystoreFile;
	/**
	 * loadCacerts switches this to whichever candidate passphrase actually opened the file, and
	 * installServerCertificate stores with it, so getKeystorePassword reports the passphrase of
	 * the last successful load.
	 */
	private static char[] passphraseUserCacerts = PASSPHRASE_CACERTS_1;

	/**
	 * The replace applies only to the literal suffix, turning its '/' into the platform separator
	 * before it is appended to java.home.
	 */
	private static final String FILENAME_JSSECACERTS = System.getProperty("java.home") 
			+ "/lib/security/jssecacerts".replace('/', File.separatorChar);
	private static final String FILENAME_CACERTS = System.getProperty("java.home") 
			+ "/lib/security/cacerts".replace('/', File.separatorChar);
	/**
	 * File that installServerCertificate rewrites whenever a certificate is accepted for
	 * installation.
	 */
	private static final String FILENAME_USER_CACERTS = System.getProperty("user.home") 
			+ "/.vmware/VCOSmartClient.cacerts".replace('/', File.separatorChar);


	public static synchronized void register() {
		register(false);
	}
	
	/**
	 * init is attempted only while userKeystore is still null; if init throws, loaded stays false
	 * and a later call retries, while an init that finds no keystore still sets loaded and leaves
	 * context null.
	 */
	public static synchronized void register(boolean isCertAutoAccept) {

		if (loaded) {
			return;
		}

		canceledHosts.clear();
		if (userKeystore == null) {
			try {
				init(isCertAutoAccept);
				loaded = true;
			} catch (Exception e) {
				log.error(e.getMessage(), e);
			}
		}
	}

	/**
	 * Tries the current passphrase, then the other cacerts candidate, then the JRE cacerts file
	 * with its default passphrase, returning the first keystore that loads. It returns null when
	 * the file is missing or not a regular file, or when a checked error escapes the last
	 * fallback. The array equals compares references, which works because the field only ever
	 * holds one of the two constant arrays. loadedKeystoreFile records the input path even when
	 * the JRE fallback is what got loaded.
	 */
	private static KeyStore loadCacerts(File input) {
		try {
			loadedKeystoreFile = input.getAbsolutePath();
			if (input.exists() && input.isFile()) {
				FileInputStream is1 = new FileInputStream(input);
				KeyStore keystore = KeyStore.getInstance(KeyStore.getDefaultType());
				try {
					keystore.load(is1, passphraseUserCacerts);
				}
				catch (Exception e) {
					FileInputStream is2 = new FileInputStream(input);
					try {
						//Try second password
						char[] alternativePassphraseUserCacerts = PASSPHRASE_CACERTS_1.equals(passphraseUserCacerts) ? PASSPHRASE_CACERTS_2 : PASSPHRASE_CACERTS_1;
						keystore = KeyStore.getInstance(KeyStore.getDefaultType());
						keystore.load(is2, alternativePassphraseUserCacerts);
						//Pass is ok, set it
						passphraseUserCacerts = alternativePassphraseUserCacerts;
					} catch (Exception e2) {
						//Use default java cacerts
						FileInputStream is3 = new FileInputStream(FILENAME_CACERTS);
						try {
							keystore = KeyStore.getInstance(KeyStore.getDefaultType());
							keystore.load(is3, PASSPHRASE_CACERTS_2);
							//Default java cacerts passphrase
							passphraseUserCacerts = PASSPHRASE_CACERTS_2;
						} finally {
							is3.close();
						}
						return keystore;
					} finally {
						is2.close();
					}
					return keystore;
				} finally {
					is1.close();
				}
				return keystore;
			}
		} catch (FileNotFoundException e) {
			log.error("Exception:", e);
		} catch (CertificateException e) {
			log.error("Exception:", e);
		} catch (NoSuchAlgorithmException e) {
			log.error("Exception:", e);
		} catch (KeyStoreException e) {
			log.error("Exception:", e);
		} catch (IOException e) {
			log.error("Exception:", e);
		}
		return null;
	}

	/**
	 * Prefers the user file; otherwise it starts from the JRE cacerts, which
	 * installServerCertificate later saves to the user file.
	 */
	private static KeyStore loadUserCacerts() {
		File fileCacerts = new File(FILENAME_USER_CACERTS);
		if (fileCacerts.isFile() && fileCacerts.exists()) {
			return loadCacerts(fileCacerts);
		}  else {
			return loadCacerts(new File(FILENAME_CACERTS));
		}
	}
	
	/**
	 * Path recorded by the latest loadCacerts call; null until register has run.
	 */
	public static String getKeystoreFilePath() {
		return loadedKeystoreFile;
	}
	
	public static String getKeystorePassword() {
		return String.valueOf(passphraseUserCacerts);
	}
	
	/**
	 * A jssecacerts load failure is only logged and may leave that field holding an unloaded
	 * instance; a null user keystore returns before any context is created.
	 */
	private static void init(boolean isCertAutoAccept) throws NoSuchAlgorithmException, KeyStoreException, KeyManagementException {

		try {
			File jssecacerts = new File(FILENAME_JSSECACERTS);
			if (jssecacerts.exists()) {
				FileInputStream is = new FileInputStream(FILENAME_JSSECACERTS);
				jssecacertsKeystore = KeyStore.getInstance(KeyStore.getDefaultType());
				jssecacertsKeystore.load(is, PASSPHRASE_JSSECACERTS);
			} else {
				log.info("Can not find keystore " + FILENAME_JSSECACERTS);
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		
		userKeystore = loadUserCacerts();
		if (userKeystore == null) {
			return;
		}
		
		// The custom trust manager is the only one installed; the null key managers and random
		// source make SSLContext use its defaults.
		context = SSLContext.getInstance("SSL");
		GUITrustManager tm = new GUITrustManager(isCertAutoAccept);
		context.init(null, new TrustManager[] {tm}, null);

	}

	/**
	 * Registers lazily on first use; returns null if no keystore could be loaded.
	 */
	public static SSLContext createContext() {
		register(false);
		return context;
	}

	private static class GUITrustManager implements X509TrustManager {
		
		private final boolean isCertAutoAccept;
		
		GUITrustManager(boolean isCertAutoAccept){
			this.isCertAutoAccept = isCertAutoAccept;
		}
		
		public X509Certificate[] getAcceptedIssuers() {
			// not used
			return new X509Certificate[0];
		}

		public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			// not used
			throw new UnsupportedOperationException();
		}

		/**
		 * Returning normally accepts the chain, and throwing CertificateException aborts the
		 * handshake. The order is: host lookup, rejected-host check, accepted-fingerprint check,
		 * validator, loopback bypass, then either auto-install or the dialog.
		 */
		public void checkServerTrusted(final X509Certificate[] chain, String authType) throws CertificateException {
			try {
				GUI_CERT_VALIDATOR_LOCK.lock();
				// Uses the proxy's current host, else its last host; with neither, lastAddress
				// stays null and the rejected and accepted checks cannot match.
				String lastHost = ApacheSSLSocketFactoryProxy.getCurrentHost();
				if (lastHost == null) {
					lastHost = ApacheSSLSocketFactoryProxy.getLastHost();
				}

				InetAddress lastAddress = null;
				if (lastHost != null) {
					try {
						lastAddress = InetAddress.getByName(lastHost);
					} catch (UnknownHostException e) {
						throw new CertificateException("Unknown host " + lastHost);
					}
				}

				// canceledHosts holds the raw lastHost string, so both the resolved name and the
				// address text are tried.
				boolean alreadyRejected = (lastAddress != null && (canceledHosts.contains(lastAddress.getHostName()) || canceledHosts.contains(lastAddress
						.getHostAddress())));

				if (alreadyRejected) {
					throw new CertificateException("Certificate rejected");
				}

				// This local TLS context is passed only to the dialog and hides the static field;
				// if TLS is unavailable the method returns, which accepts the chain.
				SSLContext context;
				try {
					context = javax.net.ssl.SSLContext.getInstance("TLS");
				} catch (NoSuchAlgorithmException e) {
					log.error("Exception", e);
					return;
				}

				if (alreadyIgnored(chain[0], lastAddress)) {
					return;
				}

				final CertChainValidator validator = new CertChainValidator(chain, userKeystore, jssecacertsKeystore, lastHost);

				// for loopback address there is no dialog
				boolean loopback = false;
				try {
					InetAddress addr;
					addr = InetAddress.getByName(lastHost);

					loopback = lastHost != null && addr.isLoopbackAddress();
				} catch (UnknownHostException e) {
					log.error("Exception", e);
				}
				// Loopback servers are accepted with no dialog, installation or recorded
				// fingerprint.
				if (loopback) {
					return;
				}
				// When the validator allows skipping the dialog, the chain is accepted and nothing
				// is recorded.
				if (!validator.getResult().shouldSkipDialog()) {
					if (isCertAutoAccept){
						installServerCertificate(chain[0], lastHost);
					} else {
						final SecurityDialog dialog = new SecurityDialog(Application.createEmptyFrame(false), true, chain,
								validator, context, lastHost);
	
						dialog.setModal(true);
	
						final Runnable run = new Runnable() {
							public void run() {
								dialog.pack();
								UIUtils.centerWindow(dialog);
	
								dialog.setVisible(true);
							}
						};
	
	
						// invokeAndWait blocks this handshake thread until the modal dialog
						// closes; on the EDT itself the dialog runs directly, since invokeAndWait
						// cannot be called from there.
						if (SwingUtilities.isEventDispatchThread()) {
							run.run();
						} 
						else {
							try {
								SwingUtilities.invokeAndWait(run);
							} catch (InterruptedException e) {
								log.error("Exception", e);
							} catch (InvocationTargetException e) {
								log.error("Exception", e);
							}
						}
	
						// Anything but the ignore choice rejects the host for later handshakes
						// too.
						if (!dialog.isIgnorePressed()) {
							canceledHosts.add(lastHost);
							throw new CertificateException("Certificate rejected");
						}
						
						if (dialog.isInstallCheckboxSelected()){

							installServerCertificate(chain[0], lastHost);
						}
					}

					// Records the accepted leaf for lastHost, in auto-accept mode as well, so the
					// same certificate on the same host skips validation next time.
					ignoredCerts.put(lastHost, CertUtil.getSha1FP(chain[0]));

				}
			} finally {
				GUI_CERT_VALIDATOR_LOCK.unlock();
			}
		}

		/**
		 * Returns true if either the name entry or the address entry holds this certificate's
		 * SHA-1 fingerprint; a null address gives false.
		 */
		private boolean alreadyIgnored(X509Certificate cert, InetAddress address){

			//Host name or IP address together with the certificate's SHA-1 hash
			boolean result = false;
			if (address != null){
				String hostName = address.getHostName();
				String hostAddress = address.getHostAddress();
				final String hash = CertUtil.getSha1FP(cert);

				if (ignoredCerts.containsKey(hostName) && hash.equals(ignoredCerts.get(hostName))){
					result = true;
				}
				if (ignoredCerts.containsKey(hostAddress) && hash.equals(ignoredCerts.get(hostAddress))){
					return true;
				}
			}
			return result;
		}

		/**
		 * Stores the leaf under the host string as alias, overwriting a certificate entry with
		 * that alias, then rewrites the whole user keystore file with the current passphrase after
		 * creating its directory. I/O and keystore errors are only logged, so the handshake
		 * continues.
		 */
		private void installServerCertificate(X509Certificate x509Cert, String lastHost) throws CertificateException{

			try {
				userKeystore.setCertificateEntry(lastHost, x509Cert);
				File fUserCacerts = new File(FILENAME_USER_CACERTS);
				fUserCacerts.getParentFile().mkdirs();
				FileOutputStream fn = new FileOutputStream(FILENAME_USER_CACERTS);
				userKeystore.store(fn, passphraseUserCacerts);
				fn.close();
			} catch (IOException e) {
				log.error("Exception", e);
			} catch (NoSuchAlgorithmException e) {
				log.error("Exception", e);
			} catch (KeyStoreException e) {
				log.error("Exception", e);
			}
		}
	}
}
