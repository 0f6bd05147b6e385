/*
 * Builds a real RSA keystore with the JDK's keytool in a temporary folder and loads it through
 * KeyStoreManager. It then checks signing with the key under alias self, verification against that
 * key's certificate, and the fingerprint format. It also checks the failures for a wrong password
 * and for use before load().
 */
package ch.dunes.crypto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.SignatureException;
import java.security.cert.X509Certificate;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class KeyStoreManagerTest {

    /**
     * Runs keytool from the running JDK's home rather than from PATH; the store and the key share
     * the password secret1, and any extra options follow the fixed ones.
     */
    private static File keytool(Path dir, String alias, String dname, String... extra) throws Exception {
        File ks = dir.resolve("signing.ks").toFile();
        String bin = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        String[] base = { bin, "-genkeypair", "-keystore", ks.getPath(), "-storepass", "secret1", "-keypass",
                "secret1", "-alias", alias, "-dname", dname, "-keyalg", "RSA", "-keysize", "2048", "-validity", "30" };
        String[] cmd = new String[base.length + extra.length];
        System.arraycopy(base, 0, cmd, 0, base.length);
        System.arraycopy(extra, 0, cmd, base.length, extra.length);
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // The merged output is read to its end before waiting, so a full pipe cannot stall
        // keytool, and a nonzero exit code fails the test.
        p.getInputStream().readAllBytes();
        assertEquals(0, p.waitFor());
        return ks;
    }

    private static KeyStoreManager load(File ks, String password) throws Exception {
        KeyStoreManager manager = new KeyStoreManager(new SimplePasswordSource(password),
                new FileDatasource(ks.getAbsolutePath()));
        // Nothing can sign until load() has read the store, as the second test shows.
        manager.load();
        return manager;
    }

    @Test
    void signaturesOfTheSelfKeyVerifyWithItsCertificate(@TempDir Path dir) throws Exception {
        KeyStoreManager manager = load(keytool(dir, "self", "CN=Packager,O=Example,C=CH"), "secret1");
        X509Certificate cert = manager.getSelfCertificate();
        assertNotNull(cert);
        assertEquals("CN=Packager,O=Example,C=CH", manager.getSelfName());

        byte[] content = "<workflow id='1'/>".getBytes(StandardCharsets.UTF_8);
        byte[] signature = manager.createSignature(content);
        // Returns normally on a match; a one-character change to the content makes the same
        // signature throw.
        KeyStoreManager.verifySignature(cert, signature, content);

        byte[] tampered = "<workflow id='2'/>".getBytes(StandardCharsets.UTF_8);
        assertThrows(SignatureException.class, () -> KeyStoreManager.verifySignature(cert, signature, tampered));

        String md5 = KeyStoreManager.getCertFingerPrint("MD5", cert);
        // An MD5 digest has 16 bytes, so the text is 16 uppercase hex pairs joined by 15 colons.
        assertTrue(md5.matches("([0-9A-F]{2}:){15}[0-9A-F]{2}"), md5);
    }

    @Test
    void wrongPasswordIsRefusedAndNothingSignsBeforeLoad(@TempDir Path dir) throws Exception {
        File ks = keytool(dir, "self", "CN=Packager");
        // A wrong store password fails inside load() with an IOException.
        assertThrows(IOException.class, () -> load(ks, "wrong"));

        KeyStoreManager notLoaded = new KeyStoreManager(new SimplePasswordSource("secret1"),
                new FileDatasource(ks.getAbsolutePath()));
        assertThrows(KeyStoreManagerException.class, () -> notLoaded.createSignature(new byte[1]));
        assertNull(notLoaded.getSelfCertificate());
    }
}
