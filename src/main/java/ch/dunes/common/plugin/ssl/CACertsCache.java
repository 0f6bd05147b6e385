/*
 * Keeps one shared copy of the JVM's default CA keystore, read from java.home/lib/security/cacerts
 * with a fixed password. getInstance builds it on first call and getKeyStore returns the loaded
 * store. If building fails, the error is logged, null is returned, and the next call tries again.
 */
package ch.dunes.common.plugin.ssl;

import ch.dunes.io.FileTimestampHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.security.KeyStore;
import java.security.cert.CertificateException;

import org.apache.log4j.Logger;

public class CACertsCache {

	private static CACertsCache INSTANCE;

	private String ksName;

	private char ksPassword[] = "changeit".toCharArray();

	private KeyStore keyStore;
	private FileTimestampHelper timestampHelper;

	private static final Logger log = Logger.getLogger(CACertsCache.class);

	private CACertsCache() throws FileNotFoundException, CertificateException {
		ksName = System.getProperty("java.home") + "/lib/security/cacerts";
		File ksFile = new File(ksName);
		loadKeyStoreFromFile();
		timestampHelper = new FileTimestampHelper(ksFile);
	}

	private void loadKeyStoreFromFile() throws CertificateException {
		FileInputStream ksis = null;
		try {
			ksis = new FileInputStream(ksName);
			// Creating and loading share the instance lock with getKeyStore, so readers never see
			// a store that is still being loaded.
			synchronized (this) {
				keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
				keyStore.load(ksis, ksPassword);
			}
		} catch (Exception e) {
			throw new CertificateException("Cannot load the keystore.", e);
		} finally {
			if (ksis != null) {
				try {
					ksis.close();
				} catch (Exception e) {
					// ignore exception
				}
			}
		}
	}

	public synchronized static CACertsCache getInstance() {

		// If the constructor throws, INSTANCE stays null.
		if (INSTANCE == null) {
			try {
				INSTANCE = new CACertsCache();
			} catch (Exception e) {
				log.error("Cannot get CACertsCache instance!", e);
			}
		}
		return INSTANCE;
	}

	public KeyStore getKeyStore() {

		synchronized (this) {
			return keyStore;
		}
	}
}
