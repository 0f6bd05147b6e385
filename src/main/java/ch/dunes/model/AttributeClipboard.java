package ch.dunes.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The attributes copied in one editor to be pasted in another: copies are kept, so later changes
 * to the originals or to the pasted ones do not reach the clipboard.
 */
public class AttributeClipboard {

    /**
     * One clipboard for the whole JVM, shared by all editors.
     */
    private static final AttributeClipboard SHARED = new AttributeClipboard();

    private List<Attribute> attributes;

    public static AttributeClipboard getSharedClipboard() {
        return SHARED;
    }

    public synchronized void setAttributesToClipboard(Attribute[] copied) {
        // Replaces the previous content. An empty array leaves the clipboard reported as empty.
        attributes = new ArrayList<Attribute>();
        for (Attribute each : copied) {
            // Setters on the original no longer reach the copy, but a cached object value is still
            // shared.
            attributes.add((Attribute) each.clone());
        }
    }

    public synchronized boolean hasAttributesInClipboard() {
        return attributes != null && !attributes.isEmpty();
    }

    /**
     * Copies of the attributes in the clipboard, or null when it is empty.
     */
    public synchronized List<Attribute> getAttributesFromClipboard() {
        if (!hasAttributesInClipboard()) {
            return null;
        }
        // Fresh copies on each call, so pasting twice gives independent attributes.
        List<Attribute> copies = new ArrayList<Attribute>();
        for (Attribute each : attributes) {
            copies.add((Attribute) each.clone());
        }
        return copies;
    }
}
