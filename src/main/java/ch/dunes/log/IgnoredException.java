package ch.dunes.log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Records exceptions that are caught on purpose and deliberately ignored, at debug level, so they
 * stay visible when tracing.
 */
public final class IgnoredException {

    private static final Logger log = LoggerFactory.getLogger(IgnoredException.class);

    /**
     * Static helpers only.
     */
    private IgnoredException() {
    }

    public static void ignore(Throwable t) {
        log.debug("Ignored exception", t);
    }

    public static void ignore(String message, Throwable t) {
        // Debug level only, so nothing shows unless debug is enabled for this class.
        log.debug("Ignored exception : " + message, t);
    }
}
