package ch.dunes.util.xml;

/**
 * Writing text into XML.
 */
public final class XmlEncodingHelper {

    private XmlEncodingHelper() {
    }

    /**
     * Appends text for the inside of an already opened CDATA section: "]]&gt;" is split across
     * two sections so it does not end the section early, and characters XML 1.0 does not allow
     * (most control characters) are dropped. A null text appends nothing.
     */
    public static void appendValideCDATA(StringBuffer buffer, String text) {
        if (text == null) {
            return;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // "]]" ends one section and ">" opens the next, so "a]]>b" appends
            // "a]]]]><![CDATA[>b".
            if (c == ']' && text.startsWith("]]>", i)) {
                buffer.append("]]]]><![CDATA[>");
                // Skips the rest of "]]>", already written.
                i += 2;
            } else if (c == 0x9 || c == 0xA || c == 0xD || (c >= 0x20 && c <= 0xFFFD)) {
                buffer.append(c);
            }
        }
    }
}
