package ch.dunes.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reversible encryption of passwords kept in configuration files and settings. Values are
 * AES/CBC encrypted with the platform key under a random IV and written as Base64 of IV then
 * cipher text, so encrypting the same value twice gives different strings.
 */
public final class EncryptHelper {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;
    /**
     * The key is the first 16 bytes of the SHA-256 digest of this seed, giving AES-128. Changing
     * the seed makes every stored value unreadable.
     */
    private static final SecretKeySpec KEY = createKey("ch.dunes.util.EncryptHelper/platform-key");
    /**
     * Used only to draw the IVs, one per encrypt call.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    private EncryptHelper() {
    }

    /**
     * @return the encrypted form of value, or null for null
     */
    public static String encrypt(String value) {
        if (value == null) {
            return null;
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, KEY, new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            // Layout is the 16-byte IV followed by the cipher text. A 5-byte value pads to one
            // 16-byte block, giving 32 bytes and 44 Base64 characters.
            byte[] result = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
            System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
            return Base64.getEncoder().encodeToString(result);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Unable to encrypt value", e);
        }
    }

    /**
     * @return the plain value of a string made by {@link #encrypt(String)}, or null for null
     * @throws IllegalArgumentException if the string was not made by encrypt
     */
    public static String decrypt(String value) {
        if (value == null) {
            return null;
        }
        try {
            // Invalid Base64 makes the decoder throw IllegalArgumentException, which matches the
            // documented failure.
            byte[] data = Base64.getDecoder().decode(value.trim());
            // The shortest valid value is the IV plus one block, 32 bytes. Anything up to the IV
            // alone is rejected here.
            if (data.length <= IV_LENGTH) {
                throw new IllegalArgumentException("Not an encrypted value");
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, KEY, new IvParameterSpec(data, 0, IV_LENGTH));
            byte[] plain = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            // A wrong padding, which is what a foreign or altered string usually gives, ends up
            // here.
            throw new IllegalArgumentException("Not an encrypted value", e);
        }
    }

    private static SecretKeySpec createKey(String seed) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(seed.getBytes(StandardCharsets.UTF_8));
            return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
