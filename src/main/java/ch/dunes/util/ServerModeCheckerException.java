package ch.dunes.util;

/**
 * The server reached does not run in a mode (licence) that allows this connection.
 */
public class ServerModeCheckerException extends DunesServerException {

    private static final long serialVersionUID = 1L;

    /**
     * Keeps only the message, passed on to DunesServerException; no cause is stored.
     */
    public ServerModeCheckerException(String message) {
        super(message);
    }
}
