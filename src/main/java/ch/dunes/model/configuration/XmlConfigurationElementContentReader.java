/*
 * Fills a ConfigurationElement through SAX callbacks. readFromXml or readAttributes first set the
 * target element and whether its identity is taken, then parseWithContent drives the start, end
 * and text handlers between preProcessDocument and postProcessDocument. Attribute markup goes
 * first to an XmlAttributeListHandler, and its attributes are appended to the element only once
 * the whole document is parsed. The root's id and version are recorded for the getters even when
 * the identity is not applied.
 */
package ch.dunes.model.configuration;

import ch.dunes.model.Attribute;
import ch.dunes.model.XmlModelReader;
import ch.dunes.model.dunes.xml.XmlAttributeListHandler;
import ch.dunes.util.xml.BasicXmlReader;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reads the XML of a configuration element (see XmlConfigurationElementContentWriter): a whole
 * element from a file (readFromXml), or the attributes of an element's content.
 */
public class XmlConfigurationElementContentReader extends BasicXmlReader implements XmlModelReader {

    private ConfigurationElement element;
    private boolean withIdentity;
    private XmlAttributeListHandler attributes;
    private StringBuilder description;
    private String exportedId;
    private String exportedVersion;

    /** A new element (not bound to a factory) with the identity and attributes of the document. */
    public ConfigurationElement readFromXml(String xml) {
        ConfigurationElement read = new ConfigurationElement((String) null);
        read.initContent();
        element = read;
        withIdentity = true;
        parseWithContent(xml);
        // The whole document, identity included, is stored as the content as given.
        read.getConfigurationElementContent().setXmlContent(xml);
        return read;
    }

    /** Adds the attributes of a content to an element. */
    public void readAttributes(ConfigurationElement element, String xml) {
        this.element = element;
        // The element's id, name, version and description stay as they are, and the attributes
        // read are added to those it already has.
        withIdentity = false;
        parseWithContent(xml);
    }

    public String getExportedId() {
        return exportedId;
    }

    public String getExportedVersion() {
        return exportedVersion;
    }

    @Override
    protected void preProcessDocument() throws SAXException {
        attributes = new XmlAttributeListHandler();
        // Reset for each document, so that no description from an earlier parse keeps collecting
        // text.
        description = null;
    }

    @Override
    protected void postProcessDocument() throws SAXException {
        for (Attribute attribute : attributes.getAttributes()) {
            element.getAttributes().add(attribute);
        }
    }

    @Override
    protected void processStartElement(String elm, Attributes att) throws SAXException {
        // The attribute handler gets the first look, and a tag it claims is not checked as
        // config-element or description.
        if (attributes.processStartElement(elm, att)) {
            return;
        }
        if (elm.equals("config-element")) {
            exportedId = att.getValue("id");
            exportedVersion = att.getValue("version");
            if (withIdentity) {
                element.setId(exportedId);
                element.setName(att.getValue("name"));
                element.setVersion(exportedVersion);
            }
        } else if (elm.equals("description") && withIdentity) {
            description = new StringBuilder();
        }
    }

    @Override
    protected void processEndElement(String elm) throws SAXException {
        if (!attributes.processEndElement(elm) && elm.equals("description") && description != null) {
            element.setDescription(description.toString());
            description = null;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        attributes.characters(ch, start, length);
        if (description != null) {
            // Text can arrive in several chunks, so it is collected until the closing description
            // tag.
            description.append(ch, start, length);
        }
    }
}
