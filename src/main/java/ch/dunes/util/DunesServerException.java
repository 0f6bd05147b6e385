package ch.dunes.util;

/**
 * Checked failure of a server operation. The cause, when there is one, is the original failure
 * (remote, naming, JMS, login...), which callers inspect through getCause().
 */
public class DunesServerException extends Exception {

    private static final long serialVersionUID = 1L;

    public DunesServerException(String message) {
        super(message);
    }

    /**
     * Per Throwable, the message becomes the cause's toString().
     */
    public DunesServerException(Throwable cause) {
        super(cause);
    }

    public DunesServerException(String message, Throwable cause) {
        super(message, cause);
    }
}
