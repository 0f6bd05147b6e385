package ch.dunes.crypto;

import com.vmware.o11n.security.util.KeystoreHelper;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Signs content with the private key of a keystore and checks such signatures. The keystore's
 * "self" entry is its first private key entry (aliases in alphabetical order) holding an X.509
 * certificate; that certificate's issuer names the signer. Signatures are SHA-256 with the key's
 * algorithm (RSA, DSA or ECDSA).
 */
public class KeyStoreManager {

    private final SimplePasswordSource passwordSource;
    private final FileDatasource datasource;

    /**
     * Both stay null until load finds a self entry, and they are always set together.
     */
    private PrivateKey selfKey;
    private X509Certificate selfCertificate;

    public KeyStoreManager(SimplePasswordSource passwordSource, FileDatasource datasource) {
        this.passwordSource = passwordSource;
        this.datasource = datasource;
    }

    /**
     * Reads the keystore (JKS or PKCS12) and finds its self entry. A keystore without a private key
     * entry loads, with no self certificate.
     *
     * @throws KeyStoreException        if no keystore type can be created
     * @throws IOException              if the file cannot be read, is not a keystore, or the
     *                                  password is wrong
     * @throws KeyStoreManagerException if the self key cannot be recovered with the password
     */
    public void load() throws KeyStoreException, IOException, KeyStoreManagerException {
        // The store type is the JVM's configured default keystore type.
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // The same password opens the store and recovers the self key below.
        char[] password = passwordSource.getPassword();
        InputStream in = datasource.getInputStream();
        try {
            keyStore.load(in, password);
        } catch (GeneralSecurityException e) {
            // IOException is not caught here. A wrong password or a file that is no keystore
            // reaches the caller as IOException.
            throw new KeyStoreManagerException("Unable to read keystore " + datasource + " : " + e.getMessage(), e);
        } finally {
            // Closed in finally, so a failed load does not leave the file open.
            in.close();
        }
        // Cleared before the search, so reloading a store without a key entry drops the previous
        // self key.
        selfKey = null;
        selfCertificate = null;
        List<String> aliases = Collections.list(keyStore.aliases());
        // String order is case-sensitive, so "Zeta" is tried before "alpha".
        Collections.sort(aliases);
        for (String alias : aliases) {
            Certificate cert = keyStore.getCertificate(alias);
            // Trusted-certificate entries and entries without an X.509 certificate are skipped.
            if (keyStore.isKeyEntry(alias) && cert instanceof X509Certificate) {
                try {
                    // A key that cannot be recovered aborts the whole load rather than moving on
                    // to the next alias.
                    Key key = keyStore.getKey(alias, password);
                    if (key instanceof PrivateKey) {
                        selfKey = (PrivateKey) key;
                        selfCertificate = (X509Certificate) cert;
                        return;
                    }
                } catch (GeneralSecurityException e) {
                    throw new KeyStoreManagerException("Unable to recover key '" + alias + "' : " + e.getMessage(), e);
                }
            }
        }
    }

    /**
     * @return the certificate of the self entry, or null when the keystore has none
     */
    public X509Certificate getSelfCertificate() {
        return selfCertificate;
    }

    /**
     * @return the issuer name (RFC 2253) of the self certificate, or null when there is none
     */
    public String getSelfName() {
        // getName() gives the RFC 2253 form.
        return selfCertificate == null ? null : selfCertificate.getIssuerX500Principal().getName();
    }

    /**
     * Signs data with the self key.
     *
     * @throws KeyStoreManagerException when there is no self key or signing fails
     */
    public byte[] createSignature(byte[] data) throws KeyStoreManagerException {
        if (selfKey == null) {
            throw new KeyStoreManagerException("No signing key loaded from " + datasource);
        }
        try {
            // An RSA key gives "SHA256withRSA", DSA gives "SHA256withDSA", and EC gives
            // "SHA256withECDSA".
            Signature signature = Signature.getInstance(getSignatureAlgorithm(selfKey.getAlgorithm()));
            signature.initSign(selfKey);
            signature.update(data);
            return signature.sign();
        } catch (GeneralSecurityException e) {
            throw new KeyStoreManagerException("Unable to sign data : " + e.getMessage(), e);
        }
    }

    /**
     * Checks that signature was made by the private key of cert over data.
     *
     * @throws SignatureException if it was not, or it cannot be checked
     */
    public static void verifySignature(X509Certificate cert, byte[] signature, byte[] data) throws SignatureException {
        if (cert == null) {
            throw new SignatureException("No certificate to check the signature with");
        }
        boolean valid;
        try {
            Signature verifier = Signature.getInstance(getSignatureAlgorithm(cert.getPublicKey().getAlgorithm()));
            verifier.initVerify(cert.getPublicKey());
            verifier.update(data);
            // A mismatch gives false here; a malformed signature throws SignatureException
            // instead.
            valid = verifier.verify(signature);
        } catch (SignatureException e) {
            throw e;
        } catch (GeneralSecurityException e) {
            throw new SignatureException("Unable to check signature : " + e.getMessage(), e);
        }
        // A mismatch becomes an exception, so callers have only one outcome to handle.
        if (!valid) {
            throw new SignatureException("Signature does not match the content");
        }
    }

    /**
     * @param algorithm digest algorithm, e.g. "MD5" or "SHA-1"
     * @return the digest of the certificate's encoded form as colon separated hex bytes,
     *         "76:5C:96:..."
     */
    public static String getCertFingerPrint(String algorithm, X509Certificate cert)
            throws NoSuchAlgorithmException, CertificateEncodingException {
        // The digest covers the certificate's DER encoding, as returned by getEncoded.
        return KeystoreHelper.hexIt(MessageDigest.getInstance(algorithm).digest(cert.getEncoded()));
    }

    private static String getSignatureAlgorithm(String keyAlgorithm) {
        // The JCA calls the key algorithm "EC" but the signature algorithm "ECDSA", so that one
        // name is mapped.
        return "SHA256with" + ("EC".equals(keyAlgorithm) ? "ECDSA" : keyAlgorithm);
    }
}
