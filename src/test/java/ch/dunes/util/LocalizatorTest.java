/*
 * Writes temporary .properties bundles and checks that Localizator looks keys up through the
 * default locale with fallback to the base bundle, formats arguments, marks missing keys, and
 * fails at construction when the bundle is absent.
 */
package ch.dunes.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LocalizatorTest {

    @TempDir
    Path dir;

    /**
     * Writes a base bundle with two keys and a French bundle with only TITLE, then returns a
     * loader whose parent is null, so lookups see these files and not the project's own resources.
     */
    private ClassLoader bundles() throws Exception {
        Path folder = Files.createDirectories(dir.resolve("test/res"));
        Files.write(folder.resolve("Messages.properties"),
                "TITLE=Title\nGREETING=Hello {0}, {1} items\n".getBytes(StandardCharsets.ISO_8859_1));
        Files.write(folder.resolve("Messages_fr.properties"), "TITLE=Titre\n".getBytes(StandardCharsets.ISO_8859_1));
        return new URLClassLoader(new URL[] { dir.toUri().toURL() }, null);
    }

    @Test
    void looksUpKeysWithLocaleFallbackAndMarksMissingOnes() throws Exception {
        // The default locale is JVM-wide state, so the finally block restores it for the tests
        // that run later.
        Locale saved = Locale.getDefault();
        try {
            Locale.setDefault(Locale.FRENCH);
            Localizator loc = new Localizator(bundles(), "test/res/Messages");
            // With French as the default, TITLE comes from Messages_fr rather than from the base
            // bundle.
            assertEquals("Titre", loc.getResourceString("TITLE"));
            // only in the base bundle
            assertEquals("Hello Bob, 3 items", loc.getResourceString("GREETING", new Object[] { "Bob", 3 }));
            // A missing key comes back as its name in brackets rather than as an exception, and
            // the arguments are ignored.
            assertEquals("[NO_SUCH_KEY]", loc.getResourceString("NO_SUCH_KEY"));
            assertEquals("[NO_SUCH_KEY]", loc.getResourceString("NO_SUCH_KEY", new Object[] { "x" }));
            assertTrue(loc.hasKey("GREETING"));
            assertFalse(loc.hasKey("NO_SUCH_KEY"));
            // Equals the default locale that was set before the Localizator was built.
            assertEquals(Locale.FRENCH, loc.getLocale());
        } finally {
            Locale.setDefault(saved);
        }
    }

    @Test
    void missingBundleFailsAtConstruction() throws Exception {
        ClassLoader loader = bundles();
        // The missing bundle is reported when the object is built, not at the first lookup.
        assertThrows(RuntimeException.class, () -> new Localizator(loader, "test/res/Nothing"));
    }
}
