package ch.dunes.util;

/**
 * Cuts strings down to a maximum length.
 */
public final class StringTruncator {

    private StringTruncator() {
    }

    /**
     * @return the value itself when it has at most maxLength characters (or is null), else its
     *         first maxLength characters
     */
    public static String truncate(String value, int maxLength) {
        // A negative maxLength with a non-null string makes substring throw
        // StringIndexOutOfBoundsException.
        if (value == null || value.length() <= maxLength) {
            return value;
        }
        return value.substring(0, maxLength);
    }
}
