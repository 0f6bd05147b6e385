/*
 * A process-wide singleton KeystoreCache over the keystore file path taken from VSOPathConstants,
 * loaded with the platform default keystore type. The constructor creates the timestamp helper
 * before the first load. After that, getKeyStore reloads through refreshCache whenever the file is
 * newer. The static KEYSTORE_LOCK is shared with the base class, so loads under the read lock wait
 * for add and remove calls under the write lock.
 */
package com.vmware.o11n.security;

import ch.dunes.util.VSOPathConstants;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class JSSECACertsCache extends KeystoreCache {

	private static JSSECACertsCache instance;

	/**
	 * Used both to open the file and, through the base class, to store it and protect key entries.
	 */
	private char[] ksPassword = "dunesdunes".toCharArray();
	private String ksName = VSOPathConstants.getKeystoreFile();

	private KeyStore keyStore;

	public static final ReentrantReadWriteLock KEYSTORE_LOCK = new ReentrantReadWriteLock();

	@Override
	public String getKeystoreName() {
		return ksName;
	}

	@Override
	public KeyStore getKeyStore() {
		refreshCache();
		return keyStore;
	}

	@Override
	public char[] getKestorePassword() {
		return ksPassword;
	}

	@Override
	public String getKestoreType() {
		return KeyStore.getDefaultType();
	}

	@Override
	protected ReentrantReadWriteLock getKeystoreLock() {
		return KEYSTORE_LOCK;
	}

	/**
	 * Order matters: refreshCache dereferences the timestamp helper that initKeyStore creates, so
	 * it must exist before any later getKeyStore call.
	 */
	private JSSECACertsCache() throws FileNotFoundException, CertificateException {
		initKeyStore();
		loadKeyStore();
	}

	@Override
	public void loadKeyStore() throws CertificateException {
		// The read lock lets loads overlap but waits while an add or remove holds the write lock,
		// so the file is not read halfway through a save.
		KEYSTORE_LOCK.readLock().lock();
		try {
			FileInputStream ksis = new FileInputStream(ksName);
			synchronized (this) {
				keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
				keyStore.load(ksis, ksPassword);
				ksis.close();
			}
		} catch (Exception e) {
			throw new CertificateException("Cannot verify certificate, or certificate is invalid.", e);
		} finally {
			KEYSTORE_LOCK.readLock().unlock();
		}
	}

	/**
	 * If construction throws, the error is logged and null is returned, and instance stays null so
	 * the next call tries again.
	 */
	public synchronized static JSSECACertsCache getInstance() {
		if (instance == null) {
			try {
				instance = new JSSECACertsCache();
			} catch (Exception e) {
				log.error("Cannot get JSSECACertsCache instance!", e);
			}
		}
		return instance;
	}

	@Override
	public long getLastModifiedTime() {
		if (timestampHelper == null) {
			return 0;
		}

		// refresh the file stamp at most every two seconds
		if (System.currentTimeMillis() - timestampHelper.getLastTimestampHelperRefresh() > 2000L) {
			timestampHelper.refresh();
		}
		return timestampHelper.getLastModified();
	}

	/**
	 * Delegates to the base lookup, so this yields null when the alias is absent or not an X.509
	 * certificate.
	 */
	public X509Certificate getSSLCertificate() {
		return super.getCertificate("dunes");
	}
}
