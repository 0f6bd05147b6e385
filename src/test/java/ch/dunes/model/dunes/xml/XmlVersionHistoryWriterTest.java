/*
 * Writes a version history with XmlVersionHistoryWriter and reads it back with
 * XmlVersionHistoryReader. It checks that every item field, item content and the content signature
 * survive the round trip. The three items cover the cases of content that is set, empty or left
 * uninitialized.
 */
package ch.dunes.model.dunes.xml;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.dunes.model.dunes.VersionHistory;
import ch.dunes.model.dunes.VersionHistoryItem;

import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

class XmlVersionHistoryWriterTest {

    @Test
    void historyComesBackThroughTheReader() {
        VersionHistory history = new VersionHistory((String) null);
        // The first item has an exact millisecond date, a comment containing "]]>", and XML
        // content read with the flag true, so it counts as initialized.
        VersionHistoryItem first = new VersionHistoryItem("1.0.0", "first ]]> one", "anna");
        first.setDate(new Date(1234567890123L));
        first.readContent("<dunes-script-module name=\"x\"/>", true);
        // The second item has a null comment and no content, but is marked initialized directly.
        VersionHistoryItem second = new VersionHistoryItem("1.0.1", null, "bob");
        second.setContentInitialized();
        // The third item has an empty comment, a null user, and content read with the flag false,
        // so it stays uninitialized.
        VersionHistoryItem third = new VersionHistoryItem("1.1.0", "", null);
        third.readContent("not recorded", false);
        history.addVersionHistoryItem(first);
        history.addVersionHistoryItem(second);
        history.addVersionHistoryItem(third);
        // The signature includes a negative byte, to check that byte values are not changed on the
        // way through XML.
        history.setLastContentSignature(new byte[] { 1, -2, 3 });

        VersionHistory read = new XmlVersionHistoryReader().readFromXml(new XmlVersionHistoryWriter().writeAsXml(history));

        List<VersionHistoryItem> items = read.getVersionHistoryItems();
        assertEquals(3, items.size());
        assertEquals("1.0.0", items.get(0).getVersion());
        assertEquals("first ]]> one", items.get(0).getComment());
        assertEquals("anna", items.get(0).getUsername());
        assertEquals(new Date(1234567890123L), items.get(0).getDate());
        // getItemContent on the read history returns the item's stored XML unchanged.
        assertEquals("<dunes-script-module name=\"x\"/>", read.getItemContent(items.get(0)));
        assertTrue(items.get(0).isContentInitialized());
        assertNull(items.get(1).getComment());
        // A null content together with the initialized flag survives, so the two states are stored
        // separately.
        assertNull(items.get(1).getContent());
        assertTrue(items.get(1).isContentInitialized());
        assertEquals("", items.get(2).getComment());
        assertNull(items.get(2).getUsername());
        // Content read as uninitialized is still kept, and the flag comes back false.
        assertEquals("not recorded", items.get(2).getContent());
        assertFalse(items.get(2).isContentInitialized());
        assertArrayEquals(new byte[] { 1, -2, 3 }, read.getLastContentSignature());
    }
}
