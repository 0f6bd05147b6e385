package ch.dunes.util;

/**
 * The server refused the user name or password of a request.
 */
public class BadCredentialsException extends DunesServerException {

    private static final long serialVersionUID = 1L;

    /**
     * Has no cause constructor, so the server failure is not chained.
     */
    public BadCredentialsException(String message) {
        super(message);
    }
}
