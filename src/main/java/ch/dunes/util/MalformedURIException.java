package ch.dunes.util;

/**
 * Thrown when a string is not a valid object URI (see {@link URI}).
 */
public class MalformedURIException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * This exception carries no cause; the message alone describes the bad URI.
     */
    public MalformedURIException(String message) {
        super(message);
    }
}
