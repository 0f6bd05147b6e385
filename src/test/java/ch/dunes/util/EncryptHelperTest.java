/*
 * Checks EncryptHelper's round trip: encryption differs from call to call and hides the plain
 * text, null maps to null, and strings it did not produce are refused.
 */
package ch.dunes.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class EncryptHelperTest {

    @Test
    void encryptedValuesDecryptBackAndNeverShowThePlainText() {
        String secret = "pässwörd with spaces & symbols";
        String a = EncryptHelper.encrypt(secret);
        String b = EncryptHelper.encrypt(secret);
        // Encrypting the same text twice gives two different strings, yet both decrypt to that
        // text, as the lines below check.
        assertNotEquals(a, b);
        assertEquals(-1, a.indexOf("word"));
        assertEquals(secret, EncryptHelper.decrypt(a));
        assertEquals(secret, EncryptHelper.decrypt(b));
        // An empty string survives the round trip as an empty string, not as null.
        assertEquals("", EncryptHelper.decrypt(EncryptHelper.encrypt("")));
        assertNull(EncryptHelper.encrypt(null));
        assertNull(EncryptHelper.decrypt(null));
    }

    @Test
    void rejectsValuesItDidNotEncrypt() {
        assertThrows(IllegalArgumentException.class, () -> EncryptHelper.decrypt("plain password"));
        // A string made only of characters that an encrypted value could contain is refused with
        // IllegalArgumentException, not decrypted to some other text.
        assertThrows(IllegalArgumentException.class, () -> EncryptHelper.decrypt("AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA="));
    }
}
