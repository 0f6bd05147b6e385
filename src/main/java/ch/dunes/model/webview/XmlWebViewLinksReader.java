/*
 * Parses the XML of web view links by passing each SAX event to an attribute-list handler that
 * creates every attribute as a WebViewLinkDunesObject. A fresh handler is made before each
 * document, so one reader can parse several times without mixing links. After parsing, getLinks
 * copies the handler's attributes into a new list.
 */
package ch.dunes.model.webview;

import ch.dunes.model.Attribute;
import ch.dunes.model.dunes.xml.XmlAttributeListHandler;
import ch.dunes.util.xml.BasicXmlReader;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reads the links of a web view (see XmlWebViewLinksWriter).
 */
public class XmlWebViewLinksReader extends BasicXmlReader {

    private XmlAttributeListHandler handler = newHandler();

    /** The links of the last document parsed. */
    public List<WebViewLink> getLinks() {
        List<WebViewLink> links = new ArrayList<WebViewLink>();
        for (Attribute attribute : handler.getAttributes()) {
            // The cast holds for the attributes newHandler creates, each a WebViewLinkDunesObject,
            // which is a WebViewLink.
            links.add((WebViewLink) attribute);
        }
        return links;
    }

    @Override
    protected void preProcessDocument() throws SAXException {
        // Replaced before each document, so links of an earlier parse are not returned with the
        // new ones.
        handler = newHandler();
    }

    private static XmlAttributeListHandler newHandler() {
        return new XmlAttributeListHandler() {
            @Override
            protected Attribute newAttribute(String name, String type) {
                return new WebViewLinkDunesObject(name, type);
            }
        };
    }

    @Override
    protected void postProcessDocument() throws SAXException {
        // nothing
    }

    @Override
    protected void processStartElement(String elm, Attributes att) throws SAXException {
        handler.processStartElement(elm, att);
    }

    @Override
    protected void processEndElement(String elm) throws SAXException {
        handler.processEndElement(elm);
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        handler.characters(ch, start, length);
    }
}
