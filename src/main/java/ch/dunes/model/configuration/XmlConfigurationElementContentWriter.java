package ch.dunes.model.configuration;

import ch.dunes.model.dunes.xml.XmlAttributeListHandler;
import ch.dunes.model.dunes.xml.XmlWriterHelper;

/**
 * Writes a configuration element as the XML that XmlConfigurationElementContentReader reads:
 * &lt;config-element id name version&gt;&lt;description/&gt;&lt;atts&gt;attributes&lt;/atts&gt;&lt;/config-element&gt;
 * (attributes as XmlAttributeListHandler writes them). The content an element stores leaves out
 * its identity: id, name, version and description.
 */
public class XmlConfigurationElementContentWriter {

    private final boolean withIdentity;

    /** A writer of the content an element stores. */
    public XmlConfigurationElementContentWriter() {
        this(false);
    }

    /**
     * @param withIdentity true for a whole element (an exported file), false for its content
     */
    public XmlConfigurationElementContentWriter(boolean withIdentity) {
        this.withIdentity = withIdentity;
    }

    public String getXmlContentFromConfigurationElement(ConfigurationElement element) {
        // A StringBuffer, because the XmlWriterHelper and XmlAttributeListHandler methods take
        // one.
        StringBuffer buffer = new StringBuffer("<config-element");
        if (withIdentity) {
            XmlWriterHelper.appendAttribute(buffer, "id", element.getId());
            XmlWriterHelper.appendAttribute(buffer, "name", element.getName());
            XmlWriterHelper.appendAttribute(buffer, "version", element.getVersion());
            buffer.append('>');
            // The description is written as a CDATA element, so its markup characters need no
            // escaping.
            XmlWriterHelper.appendCDATAElement(buffer, "description", element.getDescription());
        } else {
            // No identity here, so the stored content does not repeat what the element's own
            // fields hold.
            buffer.append('>');
        }
        buffer.append("<atts>");
        // Same attribute format that XmlAttributeListHandler parses in the reader. The two must
        // change together.
        XmlAttributeListHandler.write(buffer, element.getAttributes());
        return buffer.append("</atts></config-element>").toString();
    }
}
