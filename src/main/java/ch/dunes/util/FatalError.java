package ch.dunes.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reports errors the application cannot work around, such as a missing resource file.
 */
public final class FatalError {

    private static final Logger log = LoggerFactory.getLogger(FatalError.class);

    private FatalError() {
    }

    /**
     * Logs the error and prints it on the standard error stream; the caller decides how to go on.
     */
    public static void doFatalError(Throwable e, String message) {
        // Neither exits nor rethrows. The message also goes to stderr, so it is seen even where
        // the log is not.
        log.error("FATAL : " + message, e);
        System.err.println("FATAL : " + message + " (" + e + ")");
    }
}
