package ch.dunes.model.webview;

import ch.dunes.model.Attribute;
import ch.dunes.model.dunes.xml.XmlAttributeListHandler;

import java.util.Collection;

/**
 * Writes the links of a web view as the XML that XmlWebViewLinksReader reads:
 * &lt;web-view-links&gt;attributes&lt;/web-view-links&gt; (see XmlAttributeListHandler).
 */
public class XmlWebViewLinksWriter {

    public String getXmlLinksFromAttributes(Collection<? extends Attribute> links) {
        // The root element web-view-links wraps whatever XmlAttributeListHandler.write appends.
        StringBuffer buffer = new StringBuffer("<web-view-links>");
        XmlAttributeListHandler.write(buffer, links);
        return buffer.append("</web-view-links>").toString();
    }
}
