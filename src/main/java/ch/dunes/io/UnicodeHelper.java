package ch.dunes.io;

import java.io.IOException;

/**
 * Unicode escapes in stored text.
 */
public final class UnicodeHelper {

    private UnicodeHelper() {
    }

    /**
     * Decodes Java-style escapes: "\\uXXXX" (four hex digits) gives that character and "\\\\" a
     * backslash; other text is kept. Null gives null.
     *
     * @throws IOException on a backslash followed by anything else, or a short or non-hex \\u
     */
    public static String decodeString(String value) throws IOException {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c != '\\') {
                sb.append(c);
                continue;
            }
            // A backslash as the last character throws.
            if (i + 1 >= value.length()) {
                throw new IOException("Unfinished escape at index " + i);
            }
            char next = value.charAt(++i);
            if (next == '\\') {
                sb.append('\\');
            } else if (next == 'u' && i + 4 < value.length() && value.substring(i + 1, i + 5).matches("[0-9a-fA-F]{4}")) {
                sb.append((char) Integer.parseInt(value.substring(i + 1, i + 5), 16));
                // Skips the hex digits; the loop's i++ then moves past the last one.
                i += 4;
            } else {
                // Reports the index of the backslash, not of the character after it.
                throw new IOException("Invalid escape at index " + (i - 1));
            }
        }
        return sb.toString();
    }
}
