package ch.dunes.model.dunes;

import ch.dunes.model.IObjectFactory;
import ch.dunes.model.dunes.xml.XmlVersionHistoryReader;
import ch.dunes.model.dunes.xml.XmlVersionHistoryWriter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.TreeMap;

/**
 * The versions made of one element (the dunes object), each with its comment and recorded
 * content, and the signature of the content at the last version (to tell whether the element was
 * modified since). A history is stored and exchanged as XML (see XmlVersionHistoryWriter); the
 * items are read from it when first needed.
 */
public class VersionHistory extends DunesObject {

    private static final long serialVersionUID = 1L;

    /** The version recorded when an element is deleted; its date is the date of deletion. */
    private static final String DELETED_VERSION = "-1.0.0";

    /** Which part of a version number an increment raises. */
    public enum Part {
        /**
         * The order matters: the ordinal is the index in the version number raised by
         * getNextVersion, 0 for Major to 2 for Micro.
         */
        Major, Minor, Micro
    }

    private String dunesObjectId;
    /** XML not read yet into the items */
    private String xmlContent;
    private ArrayList<VersionHistoryItem> items;
    private byte[] lastContentSignature;

    public VersionHistory(String id) {
        super(id);
    }

    public VersionHistory(IObjectFactory factory, String id) {
        super(factory, id);
    }

    public static VersionHistory newWithXmlContent(String xml) {
        VersionHistory history = new VersionHistory((String) null);
        history.setXmlContent(xml);
        return history;
    }

    /** The id of the element these versions are of. */
    public String getDunesObjectId() {
        return dunesObjectId;
    }

    public void setDunesObjectId(String dunesObjectId) {
        this.dunesObjectId = dunesObjectId;
    }

    /**
     * Replaces the items and signature with those of a history in XML (none for a null XML).
     */
    public void setXmlContent(String xml) {
        xmlContent = xml;
        // Dropping the items makes the next read parse the new XML.
        items = null;
        lastContentSignature = null;
    }

    public String getXmlContent() {
        // Written afresh from the current state, not the string given to setXmlContent.
        return new XmlVersionHistoryWriter().writeAsXml(this);
    }

    /** Reads the items (with their recorded contents) from the XML this history was given. */
    public void loadItemsContent() {
        // Items are read only once; later calls keep them.
        if (items != null) {
            return;
        }
        items = new ArrayList<VersionHistoryItem>();
        if (xmlContent != null) {
            VersionHistory read = new XmlVersionHistoryReader().readFromXml(xmlContent);
            // A reader result of null leaves the history empty.
            if (read != null) {
                items.addAll(read.getVersionHistoryItems());
                lastContentSignature = read.lastContentSignature;
            }
        }
        // Dropped once read: from here on only setXmlContent brings in XML again.
        xmlContent = null;
    }

    /** The items in the order they were recorded. */
    public ArrayList<VersionHistoryItem> getVersionHistoryItems() {
        loadItemsContent();
        return items;
    }

    public void setVersionHistoryItems(Collection<VersionHistoryItem> items) {
        // Reading first keeps the signature from the XML; without it the signature would be lost,
        // as the items set here stop any later read.
        loadItemsContent();
        this.items = new ArrayList<VersionHistoryItem>(items);
    }

    public void addVersionHistoryItem(VersionHistoryItem item) {
        getVersionHistoryItems().add(item);
    }

    public byte[] getLastContentSignature() {
        loadItemsContent();
        return lastContentSignature;
    }

    public void setLastContentSignature(byte[] signature) {
        // Reading first keeps the XML's items; without it a later read would overwrite the
        // signature set here.
        loadItemsContent();
        lastContentSignature = signature;
    }

    public VersionHistoryItem findVersion(String version) {
        for (VersionHistoryItem item : getVersionHistoryItems()) {
            // The version must not be null. Exact match, so "1.0" does not find "1.0.0".
            if (version.equals(item.getVersion())) {
                return item;
            }
        }
        return null;
    }

    /** The item of the highest version, null for an empty history. */
    public VersionHistoryItem getLastVersion() {
        ArrayList<VersionHistoryItem> all = getVersionHistoryItems();
        // By the items' own order, not the recording order; among equal items the first recorded
        // is returned.
        return all.isEmpty() ? null : Collections.max(all);
    }

    /** When the element was deleted, null for an element that was not. */
    public Date getDeletionDate() {
        VersionHistoryItem deleted = findVersion(DELETED_VERSION);
        return deleted == null ? null : deleted.getDate();
    }

    /** The content recorded for an item, null when none was. */
    public String getItemContent(VersionHistoryItem item) {
        loadItemsContent();
        return item.getContent();
    }

    /**
     * The version following the current one when raising the given part; the lower parts restart
     * at 0. An element brought back to an older version continues from its last version, so that
     * no version is made twice: "1.2.3" gives "2.0.0", "1.3.0" or "1.2.4", or "1.2.6" with a last
     * version "1.2.5".
     */
    public String getNextVersion(String currentVersion, Part part) {
        String base = currentVersion;
        VersionHistoryItem last = getLastVersion();
        // Only a last version above the current one replaces it.
        if (last != null && VersionHistoryItem.compareVersions(last.getVersion(), currentVersion) > 0) {
            base = last.getVersion();
        }
        int[] v = VersionHistoryItem.parseVersion(base);
        int raised = part.ordinal();
        // parseVersion must give at least three numbers.
        v[raised]++;
        for (int i = raised + 1; i < 3; i++) {
            v[i] = 0;
        }
        // Always three parts, even when the base version was written with fewer.
        return v[0] + "." + v[1] + "." + v[2];
    }

    /**
     * True when this history holds every item of the other one (the element it comes from can
     * replace the other one without losing a version).
     */
    public boolean canUpdate(Collection<VersionHistoryItem> otherItems) {
        if (otherItems == null) {
            // With no other items there is nothing to lose.
            return true;
        }
        for (VersionHistoryItem other : otherItems) {
            VersionHistoryItem mine = findVersion(other.getVersion());
            // Every version of the other history must be here and the same; versions only here are
            // allowed.
            if (mine == null || !mine.isSameAs(other)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Pairs the items of this history with those of another one, version by version from the
     * highest: {mine, other}, with null on the side lacking the version. Each item's diffCode
     * tells how it compares (see VersionHistoryItem.diffCode).
     */
    public ArrayList<VersionHistoryItem[]> generateDiffVersionHistoryItems(ArrayList<VersionHistoryItem> otherItems) {
        TreeMap<String, VersionHistoryItem[]> rows = new TreeMap<String, VersionHistoryItem[]>(
                (v1, v2) -> compareOrder(v2, v1));
        for (VersionHistoryItem mine : getVersionHistoryItems()) {
            // A version repeated in this history keeps only its last item in the row.
            rows.computeIfAbsent(mine.getVersion(), v -> new VersionHistoryItem[2])[0] = mine;
        }
        if (otherItems != null) {
            for (VersionHistoryItem other : otherItems) {
                rows.computeIfAbsent(other.getVersion(), v -> new VersionHistoryItem[2])[1] = other;
            }
        }
        for (VersionHistoryItem[] row : rows.values()) {
            if (row[1] == null) {
                // 1: version only here; -1: only in the other; 0: same in both; -3: in both but
                // different. Both items of a row get the same code.
                row[0].diffCode = 1;
            } else if (row[0] == null) {
                row[1].diffCode = -1;
            } else {
                row[0].diffCode = row[0].isSameAs(row[1]) ? 0 : -3;
                row[1].diffCode = row[0].diffCode;
            }
        }
        return new ArrayList<VersionHistoryItem[]>(rows.values());
    }

    /** version order, with differently written equal numbers ("1.0" and "1.0.0") kept apart */
    private static int compareOrder(String v1, String v2) {
        int cmp = VersionHistoryItem.compareVersions(v1, v2);
        // String.valueOf lets a null version sort as "null" instead of throwing.
        return cmp != 0 ? cmp : String.valueOf(v1).compareTo(String.valueOf(v2));
    }
}
