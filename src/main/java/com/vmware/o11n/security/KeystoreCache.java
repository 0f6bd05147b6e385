/*
 * Keeps an in-memory KeyStore that mirrors a file. Subclasses supply the path, password, type,
 * lock and load routine, and this class decides when to reload and how entries are read and saved.
 * Reads go through getKeyStore, which in the shown subclass reloads when the file's modification
 * time exceeds what refreshCache last recorded. Each mutator takes the write lock, changes the
 * store in memory and then rewrites the whole file. initKeyStore must run before refreshCache.
 */
package com.vmware.o11n.security;

import com.vmware.o11n.security.util.KeystoreHelper;
import ch.dunes.io.FileTimestampHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableEntryException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Basic local cache of a keystore file, reloaded when the file changes.
 */
public abstract class KeystoreCache {

	/**
	 * Null until initKeyStore runs; getLastModifiedTime then reports 0.
	 */
	protected FileTimestampHelper timestampHelper;
	/**
	 * File modification time at the last successful reload, not wall-clock time. It starts at 0,
	 * so the first refresh loads any file with a positive timestamp.
	 */
	private long lastTimeRefreshed = 0;
	protected static final Logger log = LoggerFactory.getLogger(KeystoreCache.class);

	public abstract String getKeystoreName();

	public abstract KeyStore getKeyStore();

	protected abstract char[] getKestorePassword();

	protected abstract String getKestoreType();

	protected abstract ReentrantReadWriteLock getKeystoreLock();

	public abstract void loadKeyStore() throws CertificateException;

	protected KeystoreCache() {
	}

	protected void initKeyStore() throws FileNotFoundException {
		timestampHelper = new FileTimestampHelper(new File(getKeystoreName()));
	}

	public long getLastModifiedTime() {
		if (timestampHelper == null) {
			return 0;
		}

		timestampHelper.refresh();
		return timestampHelper.getLastModified();
	}

	/**
	 * synchronized makes the compare and update of lastTimeRefreshed atomic. A thread that holds
	 * the write lock may also take the read lock, which lets the mutators call getKeyStore. For
	 * example, a file stamped 5000 against a recorded 4000 reloads and records 5000, and a second
	 * call then does nothing. On failure the error is only logged and the stamp is not advanced,
	 * so the next call retries.
	 */
	public synchronized void refreshCache() {
		getKeystoreLock().readLock().lock();
		try {
			timestampHelper.refresh();
			long lastModified = timestampHelper.getLastModified();
			// only refresh if the keystore has changed and was not refreshed by
			// this or any other thread
			if (lastModified > lastTimeRefreshed) {
				loadKeyStore();
				lastTimeRefreshed = lastModified;
				log.debug("Security cache refreshed!");
			}
		} catch (Exception e) {
			log.error("Cannot refresh security cache: ", e);
		} finally {
			getKeystoreLock().readLock().unlock();
		}
	}

	/**
	 * If the first lookup misses, a second refresh picks up a file saved in the meantime before
	 * null is returned.
	 */
	public String getCertificateAlias(X509Certificate cert) throws KeyStoreException {
		refreshCache();
		String alias = getKeyStore().getCertificateAlias(cert);
		if (alias == null) {
			// maybe keystore was just reloaded or modified
			refreshCache();
			alias = getKeyStore().getCertificateAlias(cert);
		}
		return alias;
	}

	public X509Certificate getCertificate(String alias) {
		try {
			KeyStore keyStore = getKeyStore();
			Certificate cert = keyStore.getCertificate(alias);

			// Missing aliases and non-X.509 entries both yield null, and the broad catch turns any
			// other runtime failure into null as well.
			return cert instanceof X509Certificate ? (X509Certificate) cert : null;
		} catch (KeyStoreException e) {
			log.error(e.getMessage(), e);
			return null;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return null;
		}
	}

	/**
	 * Only trusted-certificate entries are collected, so key entries and their chains are skipped.
	 * An empty store gives an empty array, while an enumeration failure gives null.
	 */
	public X509Certificate[] getCertificates() {
		try {
			KeyStore keyStore = getKeyStore();
			ArrayList<X509Certificate> certs = new ArrayList<X509Certificate>();
			for (Enumeration<String> aliases = keyStore.aliases(); aliases.hasMoreElements();) {
				String curEl = aliases.nextElement();
				if (keyStore.isCertificateEntry(curEl)) {
					Certificate cert = keyStore.getCertificate(curEl);
					if (cert instanceof X509Certificate)
						certs.add((X509Certificate) cert);
				}
			}
			return certs.toArray(new X509Certificate[certs.size()]);
		} catch (KeyStoreException e) {
			log.error(e.getMessage(), e);
			return null;
		}
	}

	/**
	 * Keeps the order of getCertificates and passes its null result through.
	 */
	public String[] getThumbprints() {
		X509Certificate[] certificates = getCertificates();
		if (certificates == null) {
			return null;
		}

		String[] res = new String[certificates.length];
		int i = 0;
		for (X509Certificate cert : certificates) {
			res[i++] = KeystoreHelper.getThumbprint(cert);
		}
		return res;
	}

	/**
	 * If writing the file fails, the method returns false after the entry has already been deleted
	 * in memory.
	 */
	public boolean removeCertificateFromKeyStore(String alias) {
		getKeystoreLock().writeLock().lock();
		try {
			KeyStore keyStore = getKeyStore();
			String ksName = getKeystoreName();

			keyStore.deleteEntry(alias);

			// Opening with false truncates the file, so the whole store is rewritten. The new file
			// timestamp then makes the next getKeyStore reload from disk.
			FileOutputStream ksOs = new FileOutputStream(ksName, false);
			try {
				keyStore.store(ksOs, getKestorePassword());
			} finally {
				ksOs.close();
			}

			return true;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return false;
		} finally {
			getKeystoreLock().writeLock().unlock();
		}
	}

	/**
	 * An existing certificate entry under the alias is overwritten. setCertificateEntry refuses an
	 * alias that holds a key entry, and that case returns false here.
	 */
	public boolean addCertificateToKeyStore(Certificate cert, String alias) {
		getKeystoreLock().writeLock().lock();
		try {
			KeyStore keyStore = getKeyStore();
			String ksName = getKeystoreName();

			keyStore.setCertificateEntry(alias, cert);

			FileOutputStream ksOs = new FileOutputStream(ksName, false);
			try {
				keyStore.store(ksOs, getKestorePassword());
			} finally {
				ksOs.close();
			}

			return true;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			e.printStackTrace();
			return false;
		} finally {
			getKeystoreLock().writeLock().unlock();
		}
	}

	/**
	 * Only key entries have chains, so a missing alias or a certificate-only alias returns null. A
	 * non-X.509 element in the chain would throw ClassCastException.
	 */
	public List<X509Certificate> getCertificateChain(String alias) {
		try {
			Certificate[] certificateChain = getKeyStore().getCertificateChain(alias);
			if (certificateChain == null) {
				return null;
			}
			List<X509Certificate> certificateList = new ArrayList<X509Certificate>();
			for (Certificate certificate : certificateChain) {
				certificateList.add((X509Certificate) certificate);
			}
			return certificateList;
		} catch (KeyStoreException e) {
			throw new IllegalStateException("The certificate store was not initialized", e);
		}
	}

	/**
	 * The key is protected with the keystore password, which getPrivateKey uses to read it back.
	 * The stored chain holds only the given certificate.
	 */
	public boolean addCertificateToKeyStore(X509Certificate cert, PrivateKey privateKey, String alias) {
		getKeystoreLock().writeLock().lock();
		try {
			KeyStore keyStore = getKeyStore();
			String ksName = getKeystoreName();

			X509Certificate[] certs = { cert };

			keyStore.setKeyEntry(alias, privateKey, getKestorePassword(), certs);

			FileOutputStream ksOs = new FileOutputStream(ksName, false);
			try {
				keyStore.store(ksOs, getKestorePassword());
			} finally {
				ksOs.close();
			}

			return true;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			e.printStackTrace();
			return false;
		} finally {
			getKeystoreLock().writeLock().unlock();
		}
	}

	/**
	 * Returns null for a missing or certificate-only alias. Every access failure becomes an
	 * IllegalStateException that names the keystore file.
	 */
	public PrivateKey getPrivateKey(String alias) {
		try {
			return (PrivateKey) getKeyStore().getKey(alias, getKestorePassword());
		} catch (NoSuchAlgorithmException e) {
			log.error(e.getMessage(), e);
			throw new IllegalStateException("Cannot access the keystore " + getKeystoreName(), e);
		} catch (KeyStoreException e) {
			log.error(e.getMessage(), e);
			throw new IllegalStateException("Cannot access the keystore " + getKeystoreName(), e);
		} catch (UnrecoverableEntryException e) {
			log.error(e.getMessage(), e);
			throw new IllegalStateException("Cannot access the keystore " + getKeystoreName(), e);
		}
	}
}
