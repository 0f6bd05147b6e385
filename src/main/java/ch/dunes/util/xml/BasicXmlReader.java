package ch.dunes.util.xml;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Base of the SAX readers: subclasses receive each element name (without namespace prefix) and
 * its attributes through processStartElement / processEndElement, text through characters, and
 * preProcessDocument / postProcessDocument around each document.
 * <p>
 * The parseWith* methods never throw: a failure (unreadable source, malformed XML, a
 * SAXException from a subclass) is logged and makes {@link #hasError()} true until the next
 * parse. External entities are not resolved.
 */
public abstract class BasicXmlReader extends DefaultHandler {

    private static final Logger log = LoggerFactory.getLogger(BasicXmlReader.class);

    /** The parser of the running parse; a subclass may set up its own and parse input itself. */
    protected XMLReader parser;
    /** The source of the running parse. */
    protected InputSource input;

    private boolean error;

    /**
     * Gets the local name. A SAXException thrown here ends the parse and sets the error flag.
     */
    protected abstract void processStartElement(String elm, Attributes att) throws SAXException;

    protected abstract void processEndElement(String elm) throws SAXException;

    protected abstract void preProcessDocument() throws SAXException;

    protected abstract void postProcessDocument() throws SAXException;

    /**
     * @return true when the last parse failed
     */
    public boolean hasError() {
        return error;
    }

    public void parseWithContent(String content) {
        // Null content parses as an empty document, which fails and sets the error flag.
        parse(new InputSource(new StringReader(content == null ? "" : content)), "content");
    }

    public void parseWithPath(String path) {
        try {
            // A missing or unreadable file is reported as an IOException through fail.
            InputStream in = new FileInputStream(path);
            try {
                parse(new InputSource(in), path);
            } finally {
                // Closed whether or not the parse succeeded. A failing close also sets the error
                // flag.
                in.close();
            }
        } catch (IOException e) {
            fail(path, e);
        }
    }

    /**
     * @param name class path resource, with or without a leading '/'
     */
    public void parseWithResource(String name) {
        String resource = name.startsWith("/") ? name.substring(1) : name;
        // Class loader resource names take no leading '/', hence its removal above.
        InputStream in = getClass().getClassLoader().getResourceAsStream(resource);
        if (in == null) {
            fail(name, new IOException("Resource not found : " + name));
            return;
        }
        try {
            try {
                parse(new InputSource(in), name);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            fail(name, e);
        }
    }

    /**
     * Parses a stream in the given encoding; the stream is left open.
     */
    public void parseFromInputStream(InputStream in, String encoding) {
        InputSource source = new InputSource(in);
        // The given encoding takes precedence over the one in the XML declaration.
        source.setEncoding(encoding);
        parse(source, "stream");
    }

    private void parse(InputSource source, String origin) {
        // Reset first so that the flag tells only about this parse.
        error = false;
        try {
            // A new parser is made per parse, so one reader can parse documents one after another,
            // but not two at once: parser and input are shared fields.
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            // External entities and external DTDs are not loaded, so a document cannot pull in
            // other files or remote content.
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // A parser that does not know one of these features throws here, which fails every
            // parse.
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            parser = factory.newSAXParser().getXMLReader();
            parser.setContentHandler(this);
            // As error handler, DefaultHandler ignores warnings and recoverable errors and
            // rethrows fatal ones, which end the parse.
            parser.setErrorHandler(this);
            input = source;
            parser.parse(input);
        } catch (SAXException e) {
            fail(origin, e);
        } catch (IOException e) {
            fail(origin, e);
        } catch (ParserConfigurationException e) {
            fail(origin, e);
        }
    }

    private void fail(String origin, Exception e) {
        error = true;
        log.error("Error while parsing XML from " + origin + " : " + e.getMessage(), e);
    }

    @Override
    public void startDocument() throws SAXException {
        // Called at the start of every document, so subclasses can reset their state here between
        // parses.
        preProcessDocument();
    }

    @Override
    public void endDocument() throws SAXException {
        postProcessDocument();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        processStartElement(elementName(localName, qName), attributes);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        processEndElement(elementName(localName, qName));
    }

    private static String elementName(String localName, String qName) {
        // Falls back to the qualified name when the parser gives no local name.
        return (localName == null || localName.length() == 0) ? qName : localName;
    }
}
