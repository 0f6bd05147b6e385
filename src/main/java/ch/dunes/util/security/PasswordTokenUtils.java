package ch.dunes.util.security;

/**
 * Session tokens passed where a password is expected.
 */
public final class PasswordTokenUtils {

    /** Marks a password field that holds a session id instead of a password. */
    public static final String SESSION_PREFIX = "session:/";

    private PasswordTokenUtils() {
    }

    /**
     * @return the session id marked with {@link #SESSION_PREFIX}, or null for null
     */
    public static String prepare(String sessionId) {
        if (sessionId == null) {
            return null;
        }
        // The id is appended as given, without checks or encoding.
        return SESSION_PREFIX + sessionId;
    }
}
