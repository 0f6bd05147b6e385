/*
 * Round-trips string and list preferences through a file in the directory named by a system
 * property, and round-trips rectangles and colours through their string forms. The first test
 * saves and restores that property in finally because system properties are global to the JVM and
 * would otherwise leak into other tests. Values only reach a second Preferences instance through
 * store followed by load.
 */
package ch.dunes.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.Color;
import java.awt.Rectangle;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PreferencesTest {

    @Test
    void storedPreferencesLoadBack(@TempDir Path dir) throws Exception {
        String saved = System.getProperty(Preferences.DIRECTORY_PROPERTY);
        System.setProperty(Preferences.DIRECTORY_PROPERTY, dir.resolve("prefs").toString());
        try {
            Preferences prefs = new Preferences("App");
            prefs.put("LAST_SAVE_LOCATION", "/tmp/x");
            prefs.put("GONE", "1");
            prefs.remove("GONE");
            // The entries hold a semicolon, a backslash and an empty string, so the list form must
            // keep its separator and empty items apart to read back the same three elements.
            String[] recent = { "C:\\a;b.policy", "", "plain" };
            prefs.putAll("RECENT_FILES", recent);
            prefs.putAll("LIST", Arrays.asList("x", "y"));
            prefs.store();

            // A second instance with the same name sees nothing until load reads what store wrote.
            Preferences read = new Preferences("App");
            read.load();
            assertEquals("/tmp/x", read.get("LAST_SAVE_LOCATION"));
            assertNull(read.get("GONE"));
            assertArrayEquals(recent, read.getAll("RECENT_FILES"));
            assertArrayEquals(new String[] { "x", "y" }, read.getAll("LIST"));
            // A key never stored gives null rather than an empty array.
            assertNull(read.getAll("NONE"));
        } finally {
            if (saved == null) {
                System.clearProperty(Preferences.DIRECTORY_PROPERTY);
            } else {
                System.setProperty(Preferences.DIRECTORY_PROPERTY, saved);
            }
        }
    }

    @Test
    void rectanglesAndColorsReadBack() {
        Rectangle r = new Rectangle(10, -20, 300, 400);
        // A negative y comes back unchanged, and so does the alpha of the four-argument colour.
        assertEquals(r, Preferences.extractRectanglePreferences(Preferences.computeRectanglePreferences(r)));
        Color c = new Color(1, 2, 3, 4);
        assertEquals(c, Preferences.extractColorPreferences(Preferences.computeColorPreferences(c)));
        assertEquals(Color.RED, Preferences.extractColorPreferences(Preferences.computeColorPreferences(Color.RED)));
        // Text not in the computed form, such as a colour name or a rectangle with only three
        // numbers, gives null instead of throwing.
        assertNull(Preferences.extractColorPreferences("red"));
        assertNull(Preferences.extractRectanglePreferences("1,2,3"));
    }
}
