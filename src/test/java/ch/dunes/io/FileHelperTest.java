/*
 * Checks the static path helpers of FileHelper, the name cleaner of FileSystemUtils and the escape
 * decoder of UnicodeHelper against fixed inputs, then copies a file and deletes a directory tree
 * inside a JUnit temporary directory. Each test method stands alone and no state is shared between
 * them.
 */
package ch.dunes.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileHelperTest {

    @Test
    void pathParts() {
        // getDirectory keeps the trailing separator in either slash style, and a bare name with no
        // separator gives the empty string.
        assertEquals("a/b/", FileHelper.getDirectory("a/b/c.tar.gz"));
        assertEquals("C:\\dir\\", FileHelper.getDirectory("C:\\dir\\x.workflow"));
        assertEquals("", FileHelper.getDirectory("x.txt"));
        assertEquals("c.tar.gz", FileHelper.getFileName("a/b/c.tar.gz"));
        assertEquals("docs", FileHelper.getFileName("/home/docs/"), "a folder as ls -p lists it");
        // Only the part after the last dot counts, so a double suffix yields its last piece, while
        // a name whose only dot comes first has no extension at all.
        assertEquals("gz", FileHelper.getExtension("a/b/c.tar.gz"));
        assertEquals("", FileHelper.getExtension(".profile"));
        assertEquals("action", FileHelper.getExtension(new File("dir/my.action")));
        assertEquals("c.tar", FileHelper.getNameWithoutExtension("a/b/c.tar.gz"));
        // appendToPath joins with exactly one slash whether both sides carry one or neither does.
        assertEquals("home/conf/x", FileHelper.appendToPath("home/", "/conf/x"));
        assertEquals("home/conf/x", FileHelper.appendToPath("home", "conf/x"));
        // Slash, colon and question mark each become an underscore, so the six characters stay
        // six.
        assertEquals("a_b_c_", FileSystemUtils.validateNameForFile("a/b:c?"));
    }

    @Test
    void copiesAndDeletesTrees(@TempDir Path dir) throws IOException {
        Path tree = Files.createDirectories(dir.resolve("t/sub"));
        Path file = Files.write(tree.resolve("f.txt"), "data".getBytes());
        FileHelper.copyFile(file.toFile(), dir.resolve("copy.txt").toFile());
        assertEquals("data", new String(Files.readAllBytes(dir.resolve("copy.txt"))));
        // The directory still holds a subfolder with a file in it, so the delete has to remove
        // contents before the folder itself.
        FileHelper.deleteDirectoryStructure(dir.resolve("t").toFile());
        assertFalse(Files.exists(dir.resolve("t")));
    }

    @Test
    void decodesUnicodeEscapes() throws IOException {
        // A doubled backslash decodes to one backslash; a non-hex digit in an escape or a lone
        // trailing backslash raises IOException.
        assertEquals("é\\x", UnicodeHelper.decodeString("\\u00e9\\\\x"));
        assertThrows(IOException.class, () -> UnicodeHelper.decodeString("\\u00g9"));
        assertThrows(IOException.class, () -> UnicodeHelper.decodeString("bad\\"));
    }
}
