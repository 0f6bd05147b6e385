package com.vmware.o11n.security.util;

import ch.dunes.log.IgnoredException;
import ch.dunes.util.VSOPathConstants;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.LinkedHashSet;

import javax.security.auth.x500.X500Principal;

/**
 * Static helpers for the platform keystore file, certificate thumbprints, DN field lookup and
 * local host names used when generating SSL certificates.
 */
public class KeystoreHelper {
	private final static char[] PASSPHRASE_JSSECACERTS = "dunesdunes".toCharArray();

	/**
	 * Keystore file name
	 *
	 * @return the path of the keystore file
	 */
	public static String getKeyStoreName() {
		return VSOPathConstants.getKeystoreFile();
	}

	/**
	 * Load the Keystore from the keystore file
	 *
	 * @return KeyStore the keystore for this platform.
	 * @throws KeyStoreException
	 * @throws NoSuchAlgorithmException
	 * @throws CertificateException
	 * @throws IOException
	 */
	public static KeyStore loadKeyStore() throws KeyStoreException, NoSuchAlgorithmException,
			CertificateException, IOException {
		// The keystore type is the JVM default, so the file must have been written with that same
		// type.
		KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
		String ksName = KeystoreHelper.getKeyStoreName();
		FileInputStream ksInputStream = null;
		try {
			ksInputStream = new FileInputStream(ksName);
			// The same passphrase is used here and in saveKeyStore; changing one without the other
			// makes a saved keystore unreadable.
			ks.load(ksInputStream, PASSPHRASE_JSSECACERTS);
			return ks;
		} finally {
			if (ksInputStream != null) {
				try {
					ksInputStream.close();
				} catch (IOException ex) {
					IgnoredException.ignore(ex);
				}
			}
		}
	}

	/**
	 * Save the keystore to the keystore file.
	 *
	 * @throws KeyStoreException
	 * @throws NoSuchAlgorithmException
	 * @throws CertificateException
	 * @throws IOException
	 */
	public static void saveKeyStore(KeyStore ks) throws KeyStoreException,
			NoSuchAlgorithmException, CertificateException, IOException {
		String ksName = KeystoreHelper.getKeyStoreName();
		FileOutputStream ksFileStream = null;
		try {
			// Passing false truncates the file, so the whole keystore is rewritten on every save.
			ksFileStream = new FileOutputStream(ksName, false);
			ks.store(ksFileStream, PASSPHRASE_JSSECACERTS);
			ksFileStream.flush();
		} finally {
			if (ksFileStream != null) {
				try {
					ksFileStream.close();
				} catch (IOException ex) {
					IgnoredException.ignore(ex);
				}
			}
		}
	}

	/**
	 * Given an X509 certificate, return it's thumbprint as hex in the style of
	 * <tt>76:5C:96:79:87:39:2D:CC:53:F8:DF:CA:0D:D3:5E:46:94:4E:1A:D1</tt>
	 *
	 * @param cert
	 *            An X509 certificate (SHA-1 thumbprint)
	 * @return the hex style thumbprint or the empty string <tt>""</tt> on error
	 */
	public static String getThumbprint(X509Certificate cert) {
		try {
			// The thumbprint is SHA-1 over the DER encoding, so it stays the same for the same
			// certificate however it was loaded.
			MessageDigest md = MessageDigest.getInstance("SHA-1"); //$NON-NLS-1$
			byte[] der = cert.getEncoded();
			md.update(der);
			byte[] digest = md.digest();
			return hexIt(digest);
		} catch (NoSuchAlgorithmException e) {
			// Callers receive "" instead of an exception, so an empty result means the thumbprint
			// could not be computed.
			return "";
		} catch (CertificateEncodingException e) {
			return "";
		}
	}

	/**
	 * Given a byte array return the hex-style for that array
	 *
	 * @param buf
	 *            byte array
	 * @return hex in string format
	 */
	public static String hexIt(byte[] buf) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < buf.length; i++) {
			// The mask turns a signed byte into 0..255, so for example -1 becomes 255 and is
			// printed as "ff" rather than a negative number.
			int b = buf[i] & 0xff;
			if (i != 0) {
				sb.append(':'); //$NON-NLS-1$
			}
			// Single-digit values get a leading zero, so every byte shows as two characters: 0x0A
			// becomes "0A".
			if (b < 0x10) {
				sb.append('0'); //$NON-NLS-1$
			}
			sb.append(Integer.toHexString(b));
		}
		return sb.toString().toUpperCase();
	}

	/**
	 * Get a DN element for the specified key. For
	 * <tt>field(O=VMware,CN=MyCert,C=US)</tt> the call <tt>field("CN")</tt>
	 * would match <tt>"MyCert"</tt>.
	 *
	 * @param dn
	 *            the DN.
	 * @param field
	 *            the key for which to get the element.
	 * @return The DN element
	 */
	static public String getFromDN(String dn, String field) {
		// A null DN or a missing field gives this marker text, never null.
		String empty = "( EMPTY )";
		if (dn == null) {
			return empty;
		}
		String search = field + "=";
		int dnPos = dn.indexOf(search);

		// The field must have at least one character after '='; a DN that ends right after "CN="
		// yields the marker.
		if (dnPos >= 0 && dn.length() >= dnPos + search.length() + 1) {
			// A quoted value may contain commas. For CN="a,b",O=X the result is a,b, without the
			// quotes.
			if (dn.charAt(dnPos + search.length()) == '"') {
				int dnPosEnd = dn.indexOf("\"", dnPos + search.length() + 1);
				if (dnPosEnd < 0) {
					// If the closing quote is missing, everything after the opening quote is
					// returned.
					return dn.substring(dnPos + search.length() + 1);
				} else {
					return dn.substring(dnPos + search.length() + 1, dnPosEnd);
				}
			} else {
				// An unquoted value runs to the next comma, or to the end of the DN for the last
				// field.
				int dnPosEnd = dn.indexOf(",", dnPos + search.length());
				if (dnPosEnd < 0) {
					return dn.substring(dnPos + search.length());
				} else {
					return dn.substring(dnPos + search.length(), dnPosEnd);
				}
			}
		}
		return empty;
	}

	/**
	 * Get an issueer DN element for the specified key. For
	 * <tt>field(O=VMware,CN=MyCert,C=US)</tt> the call <tt>field("CN")</tt>
	 * would match <tt>"MyCert"</tt>.
	 *
	 * @param cert
	 *            the certificate.
	 * @param field
	 *            the key for which to get the element.
	 * @return The DN element
	 */
	static public String getFromIssuerDN(X509Certificate cert, String field) {
		return getFromDN(cert.getIssuerDN().getName(), field);
	}

	/**
	 * Get a subject DN element for the specified key. For
	 * <tt>field(O=VMware,CN=MyCert,C=US)</tt> the call <tt>field("CN")</tt>
	 * would match <tt>"MyCert"</tt>.
	 *
	 * @param cert
	 *            The certificate.
	 * @param field
	 *            the key for which to get the element.
	 * @return The DN element
	 */
	static public String getFromSubjectDN(X509Certificate cert, String field) {
		return getFromDN(cert.getSubjectDN().getName(), field);
	}

	/**
	 * Create an x500 principal whose CN is the canonical name of the local host.
	 *
	 * @return X500Principal the more well known formatted principal
	 */
	public static X500Principal createX500Principal() {
		String hostname = null;
		try {
			hostname = InetAddress.getLocalHost().getCanonicalHostName();
		} catch (UnknownHostException e) {
			// When the local host cannot be resolved, this fixed name is used as the CN so that a
			// principal is still produced.
			hostname = "vmware.com";
		}
		return new X500Principal("CN=" + hostname + ", " + "OU=VMware, O=VMware, C=US");
	}

	/**
	 * Returns alternative DNs for the localhost used for generating a new SSL certificate.
	 * @return alternative FQDNs as a string array of strings.
     */
	public static String[] getSSLAlternativeDomainNames(){
		// A LinkedHashSet keeps the local host name first and drops names and addresses that
		// repeat across interfaces.
		LinkedHashSet<String> hosts = new LinkedHashSet<String>();

		String hostname = null;
		try {
			hostname = InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			hostname = "vmware.com";
		}
		hosts.add(hostname);

		try {
			Enumeration<NetworkInterface> nif = NetworkInterface.getNetworkInterfaces();
			while (nif.hasMoreElements()) {
				NetworkInterface localIf = nif.nextElement();
				// Loopback interfaces are skipped, so localhost addresses are not added as
				// alternative names.
				if (!localIf.isLoopback()) {
					for (Enumeration<InetAddress> enumAddr = localIf.getInetAddresses(); enumAddr.hasMoreElements();) {
						InetAddress ifAddr = enumAddr.nextElement();
						hosts.add(ifAddr.getCanonicalHostName());
						hosts.add(ifAddr.getHostName());
						hosts.add(ifAddr.getHostAddress());
					}
				}
			}
		} catch (SocketException e) {
			// If interfaces cannot be listed, only the host name is returned.
			IgnoredException.ignore(e);
		}

		return hosts.toArray(new String[hosts.size()]);
	}


}
