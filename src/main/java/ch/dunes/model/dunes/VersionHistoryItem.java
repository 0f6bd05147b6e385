package ch.dunes.model.dunes;

import java.io.Serializable;
import java.util.Date;

/**
 * One version of an element: its version number ("major.minor.micro"), when and by whom it was
 * made, a comment and, once recorded, the content of the element at that version. Items order by
 * version number.
 */
public class VersionHistoryItem implements Comparable<VersionHistoryItem>, Serializable {

    private static final long serialVersionUID = 1L;

    private String version;
    private String comment;
    private String username;
    private Date date;
    private String content;
    /**
     * This is kept apart from content because a recorded version may have null content (see
     * setContentInitialized).
     */
    private boolean contentInitialized;

    /**
     * How this item compares with the other side of a history diff (see
     * VersionHistory.generateDiffVersionHistoryItems): 0 same item on both sides, 1 only in this
     * history, -1 only in the other one, -3 the same version made apart on each side.
     */
    public int diffCode;

    public VersionHistoryItem() {
    }

    /** A new version made now. */
    public VersionHistoryItem(String version, String comment, String username) {
        this.version = version;
        this.comment = comment;
        this.username = username;
        // The date is the time of construction. The no-argument constructor leaves every field
        // null.
        this.date = new Date();
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * The content of the element at this version, null when it was not recorded.
     */
    public String getContent() {
        return content;
    }

    public boolean isContentInitialized() {
        return contentInitialized;
    }

    /**
     * Sets the content, and whether it was recorded (initialized) or is a placeholder.
     */
    public void readContent(String content, boolean initialized) {
        this.content = content;
        this.contentInitialized = initialized;
    }

    /** Marks the content as recorded, even when there is none. */
    public void setContentInitialized() {
        contentInitialized = true;
    }

    /**
     * The same version recorded once: equal version, user and comment (the two sides of a copied
     * history hold equal items; a version made apart on two servers differs in them).
     */
    public boolean isSameAs(VersionHistoryItem other) {
        // Date and content are not compared, so copies of one item made at different times still
        // match.
        return other != null && equal(version, other.version) && equal(username, other.username)
                && equal(comment, other.comment);
    }

    public int compareTo(VersionHistoryItem other) {
        // Two items with equal numbers compare as 0 even when isSameAs is false, for example "1.2"
        // and "1.2.0".
        return compareVersions(version, other.version);
    }

    /**
     * Compares "major.minor.micro" numbers part by part, as numbers ("1.10.0" is above "1.9.0"); a
     * missing or non-numeric part counts as 0.
     */
    public static int compareVersions(String v1, String v2) {
        int[] a = parseVersion(v1);
        int[] b = parseVersion(v2);
        for (int i = 0; i < 3; i++) {
            if (a[i] != b[i]) {
                // The first part that differs decides, so "2.0.0" is above "1.9.9".
                return a[i] < b[i] ? -1 : 1;
            }
        }
        return 0;
    }

    static int[] parseVersion(String version) {
        int[] parts = new int[3];
        String[] texts = version == null ? new String[0] : version.trim().split("\\.");
        for (int i = 0; i < 3 && i < texts.length; i++) {
            try {
                // An empty part ("1..3"), text, or a number beyond int range fails to parse and
                // counts as 0. A negative part such as "-1" parses as a negative number.
                parts[i] = Integer.parseInt(texts[i].trim());
            } catch (NumberFormatException e) {
                parts[i] = 0;
            }
        }
        return parts;
    }

    private static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public String toString() {
        return version;
    }
}
