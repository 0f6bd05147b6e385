package ch.dunes.crypto;

/**
 * A keystore could not be read or used for signing.
 */
public class KeyStoreManagerException extends Exception {

    private static final long serialVersionUID = 1L;

    public KeyStoreManagerException(String message) {
        super(message);
    }

    /**
     * Not an MSException, so directory code must handle it separately.
     */
    public KeyStoreManagerException(String message, Throwable cause) {
        super(message, cause);
    }
}
