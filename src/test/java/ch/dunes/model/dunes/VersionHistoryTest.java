/*
 * Tests the version history: choosing the next version, finding the latest version by numeric
 * order, marking deletion, comparing two histories for update or diff, and the round trip through
 * XML content. Histories are built with the helper from plain version strings, so each item
 * differs only by version and comment.
 */
package ch.dunes.model.dunes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.junit.jupiter.api.Test;

class VersionHistoryTest {

    /**
     * Each item gets the comment "c" plus its version and the user "u". The (String) null cast
     * selects the String constructor overload.
     */
    private static VersionHistory history(String... versions) {
        VersionHistory history = new VersionHistory((String) null);
        for (String version : versions) {
            history.addVersionHistoryItem(new VersionHistoryItem(version, "c" + version, "u"));
        }
        return history;
    }

    @Test
    void nextVersionRaisesOnePartAndContinuesFromTheLastVersion() {
        VersionHistory history = history("1.2.3");
        // The chosen part goes up by one and the parts after it become zero: from 1.2.3, Major
        // gives 2.0.0, Minor gives 1.3.0 and Micro gives 1.2.4.
        assertEquals("2.0.0", history.getNextVersion("1.2.3", VersionHistory.Part.Major));
        assertEquals("1.3.0", history.getNextVersion("1.2.3", VersionHistory.Part.Minor));
        assertEquals("1.2.4", history.getNextVersion("1.2.3", VersionHistory.Part.Micro));
        // brought back to 1.0.0: continues after 1.2.3 rather than making 1.0.1 again
        assertEquals("1.2.4", history.getNextVersion("1.0.0", VersionHistory.Part.Micro));
        // An empty history with no current version starts at 0.0.1.
        assertEquals("0.0.1", history().getNextVersion(null, VersionHistory.Part.Micro));
    }

    @Test
    void lastVersionComparesNumbersAndDeletionIsAVersion() {
        // Items are added as 1.9.0, 1.10.0, 1.2.0. The last version is 1.10.0, so ordering
        // compares each part as a number (10 > 9), not as text and not by insertion order.
        VersionHistory history = history("1.9.0", "1.10.0", "1.2.0");
        assertEquals("1.10.0", history.getLastVersion().getVersion());
        assertNull(history.getDeletionDate());
        // A version that starts with "-" marks a deletion. Its date becomes the deletion date, but
        // it is not returned as the last version, which stays 1.10.0.
        VersionHistoryItem deleted = new VersionHistoryItem("-1.0.0", "deleted", "u");
        deleted.setDate(new Date(5000));
        history.addVersionHistoryItem(deleted);
        assertEquals(new Date(5000), history.getDeletionDate());
        assertEquals("1.10.0", history.getLastVersion().getVersion());
        assertSame(deleted, history.findVersion("-1.0.0"));
    }

    @Test
    void updateAndDiffCompareTheItemsOfTwoHistories() {
        VersionHistory file = history("1.0.0", "1.1.0", "1.2.0");
        VersionHistory server = history("1.0.0", "1.1.0");
        // The file history holds 1.0.0 to 1.2.0 and the server history holds 1.0.0 and 1.1.0.
        // file.canUpdate(server) is true and the reverse is false. Once the server adds a 1.2.0
        // with a different comment, file.canUpdate(server) becomes false.
        assertTrue(file.canUpdate(server.getVersionHistoryItems()));
        assertFalse(server.canUpdate(file.getVersionHistoryItems()));

        // the server made its own 1.2.0 and a 1.3.0
        server.addVersionHistoryItem(new VersionHistoryItem("1.2.0", "other", "u"));
        server.addVersionHistoryItem(new VersionHistoryItem("1.3.0", "c", "u"));
        assertFalse(file.canUpdate(server.getVersionHistoryItems()));

        // Each row is a pair of (this history's item, the argument's item), sorted from the newest
        // version down. In the traced case, 1.3.0 exists only on the server (diffCode -1, null on
        // the left), 1.2.0 differs on both sides (-3 on each), and 1.1.0 matches (0).
        ArrayList<VersionHistoryItem[]> rows = file.generateDiffVersionHistoryItems(server.getVersionHistoryItems());
        assertEquals(Arrays.asList("1.3.0", "1.2.0", "1.1.0", "1.0.0"),
                Arrays.asList(version(rows.get(0)), version(rows.get(1)), version(rows.get(2)), version(rows.get(3))));
        assertNull(rows.get(0)[0]);
        assertEquals(-1, rows.get(0)[1].diffCode);
        assertEquals(-3, rows.get(1)[0].diffCode);
        assertEquals(-3, rows.get(1)[1].diffCode);
        assertEquals(0, rows.get(2)[0].diffCode);

        // With no other history, every row has only the left item, which is marked with diffCode
        // 1.
        rows = file.generateDiffVersionHistoryItems(null);
        assertEquals(1, rows.get(0)[0].diffCode);
        assertNull(rows.get(0)[1]);
    }

    /**
     * Reads the version from whichever side of the row is not null.
     */
    private static String version(VersionHistoryItem[] row) {
        return (row[0] != null ? row[0] : row[1]).getVersion();
    }

    @Test
    void xmlContentKeepsTheItemsAndTheSignature() {
        VersionHistory history = history("1.0.0", "1.0.1");
        // The signature bytes travel inside the XML content together with the items. A null XML
        // string gives a history with no items.
        history.setLastContentSignature(new byte[] { 9 });
        VersionHistory copy = VersionHistory.newWithXmlContent(history.getXmlContent());
        assertEquals(2, copy.getVersionHistoryItems().size());
        assertEquals("1.0.1", copy.getLastVersion().getVersion());
        assertEquals(9, copy.getLastContentSignature()[0]);
        assertTrue(VersionHistory.newWithXmlContent(null).getVersionHistoryItems().isEmpty());
    }
}
