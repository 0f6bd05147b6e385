package ch.dunes.model.dunes.xml;

import ch.dunes.util.xml.XmlEncodingHelper;

/**
 * Small pieces shared by the XML writers of the model.
 */
public final class XmlWriterHelper {

    private XmlWriterHelper() {
    }

    /**
     * Appends ' name="value"' with the value escaped for an attribute; nothing for a null value (the
     * readers then see the attribute as absent).
     */
    public static void appendAttribute(StringBuffer buffer, String name, String value) {
        // Null writes nothing, not even the name, so null and "" differ: "" gives name="".
        if (value == null) {
            return;
        }
        buffer.append(' ').append(name).append("=\"");
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // The double quote is escaped because it delimits the value. The apostrophe is left as
            // it is.
            switch (c) {
            case '&':
                buffer.append("&amp;");
                break;
            case '<':
                buffer.append("&lt;");
                break;
            case '>':
                buffer.append("&gt;");
                break;
            case '"':
                buffer.append("&quot;");
                break;
            default:
                // A tab, character 9, becomes "&#9;", and a line feed becomes "&#10;".
                if (c < 0x20) {
                    // tabs and line breaks would be read back as spaces
                    buffer.append("&#").append((int) c).append(';');
                } else {
                    buffer.append(c);
                }
            }
        }
        buffer.append('"');
    }

    /** Appends &lt;element&gt;&lt;![CDATA[text]]&gt;&lt;/element&gt;; nothing for a null text. */
    public static void appendCDATAElement(StringBuffer buffer, String element, String text) {
        // Null writes no element, so the reader sees the element as absent rather than empty.
        if (text != null) {
            buffer.append('<').append(element).append("><![CDATA[");
            XmlEncodingHelper.appendValideCDATA(buffer, text);
            buffer.append("]]></").append(element).append('>');
        }
    }

    /**
     * Appends the text Unicode escaped (see encodeUnicode) in a CDATA section; nothing for null.
     */
    public static void appendEncodedCDATA(StringBuffer buffer, String text) {
        if (text != null) {
            buffer.append("<![CDATA[");
            // The text is escaped before it goes into the CDATA section, so the reader decodes
            // after reading the section.
            XmlEncodingHelper.appendValideCDATA(buffer, encodeUnicode(text));
            buffer.append("]]>");
        }
    }

    /**
     * Escapes text as UnicodeHelper.decodeString reads it back: a backslash becomes two, and the
     * characters an XML document does not carry unchanged (carriage returns, control characters)
     * become \\uXXXX.
     */
    public static String encodeUnicode(String text) {
        // Sized to the text, since escapes only make it longer.
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\') {
                sb.append("\\\\");
            } else if ((c < 0x20 && c != '\t' && c != '\n') || c > 0xFFFD) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
