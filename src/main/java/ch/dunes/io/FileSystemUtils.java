package ch.dunes.io;

/**
 * File system naming rules.
 */
public final class FileSystemUtils {

    private FileSystemUtils() {
    }

    /**
     * Makes a name usable as a file name on every platform: each of \ / : * ? " &lt; &gt; | and
     * each control character becomes '_'; null gives null.
     */
    public static String validateNameForFile(String name) {
        if (name == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(name.length());
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            // Each character maps to exactly one, so the length is kept: "a:b" gives "a_b". Only
            // characters below 0x20 count as control characters here.
            sb.append(c < 0x20 || "\\/:*?\"<>|".indexOf(c) >= 0 ? '_' : c);
        }
        return sb.toString();
    }
}
