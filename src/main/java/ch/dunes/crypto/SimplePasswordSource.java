package ch.dunes.crypto;

/**
 * Gives a fixed password, used both for the keystore and for the keys in it.
 */
public class SimplePasswordSource {

    private final String password;

    /**
     * @param password null stands for no password
     */
    public SimplePasswordSource(String password) {
        this.password = password;
    }

    /**
     * @return a fresh copy of the password, or null
     */
    public char[] getPassword() {
        // A new array on each call, so a caller may clear it without affecting later calls.
        return password == null ? null : password.toCharArray();
    }
}
