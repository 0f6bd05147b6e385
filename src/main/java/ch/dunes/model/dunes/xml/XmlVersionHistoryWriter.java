package ch.dunes.model.dunes.xml;

import ch.dunes.model.dunes.VersionHistory;
import ch.dunes.model.dunes.VersionHistoryItem;
import ch.dunes.util.xml.XmlEncodingHelper;

import java.util.Base64;

/**
 * Writes a version history as the XML that XmlVersionHistoryReader reads: an "items" element
 * holding one "item" per version, then the last content signature in Base64. Dates are written as
 * milliseconds (read back by TimeHelper.dateFromString); a field that is not set is left out.
 */
public class XmlVersionHistoryWriter {

    public String writeAsXml(VersionHistory history) {
        StringBuffer buffer = new StringBuffer("<items>");
        // Items are written in the order the history returns them.
        for (VersionHistoryItem item : history.getVersionHistoryItems()) {
            buffer.append("<item>");
            XmlWriterHelper.appendCDATAElement(buffer, "ver", item.getVersion());
            XmlWriterHelper.appendCDATAElement(buffer, "date",
                    item.getDate() == null ? null : String.valueOf(item.getDate().getTime()));
            XmlWriterHelper.appendCDATAElement(buffer, "user", item.getUsername());
            // the reader turns "]]&gt;" back into the end marker the comment held
            XmlWriterHelper.appendCDATAElement(buffer, "cm",
                    item.getComment() == null ? null : item.getComment().replace("]]>", "]]&gt;"));
            // Content and flag together give a content element with an initialized attribute. With
            // no content, only a set flag is written, as an empty contentInitialized element. With
            // neither, nothing is written.
            if (item.getContent() != null) {
                buffer.append("<content initialized=\"").append(item.isContentInitialized()).append("\"><![CDATA[");
                XmlEncodingHelper.appendValideCDATA(buffer, item.getContent());
                // The CDATA section around the content is opened and closed here, not by a helper.
                buffer.append("]]></content>");
            } else if (item.isContentInitialized()) {
                buffer.append("<contentInitialized/>");
            }
            buffer.append("</item>");
        }
        // The signature comes after all the items, and only when it is set.
        byte[] signature = history.getLastContentSignature();
        if (signature != null) {
            XmlWriterHelper.appendCDATAElement(buffer, "last-content-signature",
                    Base64.getEncoder().encodeToString(signature));
        }
        return buffer.append("</items>").toString();
    }
}
