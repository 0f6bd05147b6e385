package ch.dunes.util;

import java.util.Vector;

/**
 * String tests and conversions used throughout the client.
 */
public final class StringUtil {

    private StringUtil() {
    }

    /**
     * True for null, the empty string and a string of whitespace only.
     */
    public static boolean isBlank(String value) {
        // trim removes only characters up to U+0020, so a string of non-breaking spaces is not
        // blank.
        return value == null || value.trim().length() == 0;
    }

    /**
     * True when the string holds at least one non-whitespace character.
     */
    public static boolean hasText(String value) {
        return !isBlank(value);
    }

    /**
     * Splits on every occurrence of the separator string (taken literally, not as a regular
     * expression); empty pieces are dropped, so "a;;b;" gives [a, b] and null gives an empty
     * vector.
     */
    public static Vector<String> stringSeparateByString(String value, String separator) {
        Vector<String> result = new Vector<String>();
        if (value == null || value.length() == 0) {
            return result;
        }
        // With no separator, the whole value is the single piece.
        if (separator == null || separator.length() == 0) {
            result.add(value);
            return result;
        }
        int start = 0;
        // Using <= lets the last piece be read when no separator follows. A trailing separator
        // moves start past the length, which ends the loop.
        while (start <= value.length()) {
            int end = value.indexOf(separator, start);
            if (end < 0) {
                end = value.length();
            }
            // Skips the empty piece between adjacent separators or at either end.
            if (end > start) {
                result.add(value.substring(start, end));
            }
            start = end + separator.length();
        }
        return result;
    }

    /**
     * Lower-case identifier form of a label or camel-case name: "Save As..." and "saveAs" both
     * give "save_as". Runs of other characters become one underscore, none at either end.
     */
    public static String toUnderscoreCase(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        boolean pendingSeparator = false;
        char previous = 0;
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (Character.isLetterOrDigit(c)) {
                // An upper-case letter after a lower-case letter or digit starts a word, so
                // "saveAs" gives "save_as". A run of capitals stays one word: "URLPath" gives
                // "urlpath".
                boolean wordStart = Character.isUpperCase(c)
                        && (Character.isLowerCase(previous) || Character.isDigit(previous));
                // No underscore is written before the first letter. A trailing separator only
                // waits for a letter that never comes, so none is written at the end either.
                if (sb.length() > 0 && (pendingSeparator || wordStart)) {
                    sb.append('_');
                }
                sb.append(Character.toLowerCase(c));
                pendingSeparator = false;
            } else {
                pendingSeparator = true;
            }
            previous = c;
        }
        return sb.toString();
    }
}
