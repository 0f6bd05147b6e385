package ch.dunes.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ObfuscatedFileManagerTest {

    static class Manager extends ObfuscatedFileManager {
        private final String kind;

        Manager(Path path, String kind) {
            super(path.toString());
            this.kind = kind;
        }

        /**
         * The base class compares this kind on read, so writer and reader must return the same
         * string to share a file.
         */
        protected String getContentName() {
            return kind;
        }
    }

    @Test
    void writtenContentReadsBackButIsNotPlainText(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("a.workflow");
        // The accented character and the thousand repeated letters make the round trip cover
        // non-ASCII text and a long body.
        String xml = "<workflow name='wé'>" + "x".repeat(1000) + "</workflow>";
        new Manager(file, "workflow").writeContent(xml, "owner@corp", "<items/>");
        // Decoding as ISO-8859-1 maps each byte to one char, so any plain copy of the markup in
        // the file would be found by indexOf.
        assertTrue(new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1).indexOf("workflow name") < 0);

        Manager read = new Manager(file, "workflow");
        read.readContent();
        assertEquals(xml, read.getContentAsString());
        assertEquals("owner@corp", read.getOwner());
        assertEquals("<items/>", read.getVersionHistoryContent());

        // An empty owner reads back as null, as a null version history does; the same reader is
        // reused, so readContent replaces the values it read before.
        new Manager(file, "workflow").writeContent(xml, "", null);
        read.readContent();
        assertNull(read.getOwner());
        assertNull(read.getVersionHistoryContent());
    }

    @Test
    void plainOrOtherKindFilesAreRefused(@TempDir Path dir) throws Exception {
        Path legacy = Files.write(dir.resolve("old.workflow"), "<workflow/>".getBytes());
        assertThrows(InvalidObfuscatedFileException.class, () -> new Manager(legacy, "workflow").readContent());
        Path policy = dir.resolve("p.policy");
        new Manager(policy, "policy").writeContent("<policy/>", null, null);
        assertThrows(InvalidObfuscatedFileException.class, () -> new Manager(policy, "workflow").readContent());
    }
}
