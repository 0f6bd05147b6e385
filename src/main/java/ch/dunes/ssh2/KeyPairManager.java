package ch.dunes.ssh2;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.KeyPair;

import java.io.IOException;

/**
 * This is a simple utility class for managing the keys in a more programmatic and automated way.
 */
public class KeyPairManager {

	/**
	 * Generates a pair of keys (private and public). The private key is written to the given path and encrypted
	 * with the given passphrase. The public key is written to the same path with the suffix <code>.pub</code>.
	 * 
	 * @param type
	 *            Type should be <code>"rsa"</code> or <code>"dsa"</code>.
	 * @param path
	 *            The absolute file path to dump the key files.
	 * @param passphrase
	 *            The passphrase for the key otherwise <code>null</code>.
	 * @param keySize
	 *            The size of the key in bits. If this parameter is <code>null</code> (recommended) the method will
	 *            internally choose 2048 bits for RSA and 1024 bits for DSA as default value.
	 * @param comment
	 *            The comment for the generated key.
	 * @return The fingerprint of the generated key.
	 * @throws JSchException
	 *             Thrown if one of the above parameters isn't set correctly.
	 * @throws IOException
	 */
	public static String generateKeyPair(String type, String path, String passphrase, Integer keySize, String comment)
			throws JSchException, IOException {
		int keyType = -1;
		// 1024 is the DSA default; the RSA branch raises it to 2048, and a non-null keySize
		// overrides either.
		int intKeySize = 1024;
		// A null type throws NullPointerException here, before any key is generated.
		if (type.equalsIgnoreCase("rsa")) {
			keyType = KeyPair.RSA;
			intKeySize = 2048;
		} else if (type.equalsIgnoreCase("dsa")) {
			keyType = KeyPair.DSA;
		} else {
			// Any other type is rejected before a key is generated or a file is written.
			throw new JSchException("Key type must be 'rsa' or 'dsa'");
		}
		if (keySize != null) {
			intKeySize = keySize.intValue();
		}

		JSch jsch = new JSch();
		KeyPair kpair = KeyPair.genKeyPair(jsch, keyType, intKeySize);
		kpair.setPassphrase(passphrase);
		// The private key goes to path and the public key to path + ".pub", e.g. "/tmp/id" and
		// "/tmp/id.pub".
		kpair.writePrivateKey(path);
		kpair.writePublicKey(path + ".pub", comment);

		// The fingerprint is read before dispose(), while the pair is still intact.
		String fingerPrint = kpair.getFingerPrint();
		kpair.dispose();
		return fingerPrint;
	}

	/**
	 * Changes the passphrase for the private key file.
	 * 
	 * @param privateKeyPath
	 *            The absolute file path of the private key file.
	 * @param oldPassphrase
	 *            The old passphrase otherwise <code>null</code>.
	 * @param newPassphrase
	 *            The new passphrase for the private key.
	 * @throws JSchException
	 * @throws IOException
	 */
	public static void changePassphrase(String privateKeyPath, String oldPassphrase, String newPassphrase)
			throws JSchException, IOException {
		JSch jsch = new JSch();
		KeyPair kpair = KeyPair.load(jsch, privateKeyPath);

		// A failed decrypt throws, so the loop only ends once the key is readable. An unencrypted
		// key skips it and oldPassphrase is ignored.
		while (kpair.isEncrypted()) {
			if (!kpair.decrypt(oldPassphrase)) {
				throw new JSchException("Failed to decrypt " + privateKeyPath);
			}
		}
		kpair.setPassphrase(newPassphrase);
		// The key file is overwritten in place.
		kpair.writePrivateKey(privateKeyPath);
		kpair.dispose();
	}

}
