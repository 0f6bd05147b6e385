package ch.dunes.util;

import java.security.SecureRandom;

/**
 * Credentials of the platform's internal user, used where a plug-in needs a user name and
 * password but the caller holds no such token. The password is drawn at random once per JVM, so
 * it can never be given from outside.
 */
public class InternalUserToken extends UserToken {

    private static final long serialVersionUID = 1L;

    public static final String INTERNAL_USER_NAME = "__internal__";

    /**
     * Drawn once at class load and shared by every instance in this JVM.
     */
    private static final char[] PASSWORD = randomPassword();

    public InternalUserToken() {
        // Each token gets its own copy, so changing it cannot alter the shared password.
        super(INTERNAL_USER_NAME, PASSWORD.clone());
    }

    private static char[] randomPassword() {
        SecureRandom random = new SecureRandom();
        char[] result = new char[32];
        for (int i = 0; i < result.length; i++) {
            // There are 32 characters from 0-9 and a-z: 36^32, about 2^165 possibilities.
            result[i] = Character.forDigit(random.nextInt(36), 36);
        }
        return result;
    }
}
