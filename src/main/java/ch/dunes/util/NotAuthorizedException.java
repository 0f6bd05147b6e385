package ch.dunes.util;

/**
 * The authenticated user has no right to perform the requested operation.
 */
public class NotAuthorizedException extends DunesServerException {

    private static final long serialVersionUID = 1L;

    /**
     * The user was authenticated, unlike in BadCredentialsException.
     */
    public NotAuthorizedException(String message) {
        super(message);
    }
}
