package ch.dunes.util;

import java.text.Collator;

/**
 * Locale-aware text search that ignores case and accents.
 */
public final class CollatorHelper {

    private CollatorHelper() {
    }

    /**
     * Finds pattern in text with the default locale's collator at primary strength, so "ete"
     * matches "Été".
     *
     * @return the index of the first match in text, or -1
     */
    public static int indexOfString(String text, String pattern) {
        if (text == null || pattern == null) {
            return -1;
        }
        // getInstance returns a new collator, so setting its strength does not affect other
        // callers.
        Collator collator = Collator.getInstance();
        collator.setStrength(Collator.PRIMARY);
        int length = pattern.length();
        // Only windows of the pattern's char length are compared. An empty pattern matches at
        // index 0.
        for (int i = 0; i + length <= text.length(); i++) {
            if (collator.equals(text.substring(i, i + length), pattern)) {
                return i;
            }
        }
        return -1;
    }
}
