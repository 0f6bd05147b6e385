package ch.dunes.util;

/**
 * Expands ${name} references to system properties.
 */
public final class PropertyExpander {

    private PropertyExpander() {
    }

    /**
     * Replaces each ${name} by the system property of that name, e.g. "${user.home}/plugins".
     * A reference to an unset property, or an unclosed "${", is left as written.
     */
    public static String replaceProperties(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        int pos = 0;
        while (true) {
            int start = value.indexOf("${", pos);
            // The closing brace is searched only after "${", so a stray "}" before it is copied as
            // is.
            int end = start < 0 ? -1 : value.indexOf('}', start + 2);
            if (end < 0) {
                sb.append(value.substring(pos));
                return sb.toString();
            }
            String name = value.substring(start + 2, end);
            String replacement = System.getProperty(name);
            sb.append(value, pos, start);
            // The replacement is not scanned again, so a value containing "${...}" stays literal.
            sb.append(replacement != null ? replacement : value.substring(start, end + 1));
            // With user.home set to /opt, "${user.home}/plugins" gives "/opt/plugins".
            pos = end + 1;
        }
    }
}
