/*
 * Escapes the special characters of a distinguished name within a name.
 */
package ch.dunes.ad.util;

public class NameUtil {
    private static String SPECIAL_CHARACTERS = "([,\\\\#+<>;\"=])"; // , \ # + < > ; " =

    public static String escapeSpecialCharacters(String name) {
        if (name == null)
            return name;
        // Puts a backslash before each match, so Smith, John becomes Smith\, John; null is
        // returned unchanged.
        return name.replaceAll(SPECIAL_CHARACTERS, "\\\\$1");
    }
}
