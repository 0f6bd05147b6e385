/*
 * Rebuilds a form from XML events. Start tags create steps, groups, fields and qualifier values,
 * and a stack of open groups decides where each new one is attached. Text inside qualifier and
 * description tags is gathered, then decoded on the end tag. The presentation tag pushes the given
 * form as the bottom of the stack, so steps, groups and fields must come inside it.
 */
package ch.dunes.model.presentation;

import ch.dunes.io.UnicodeHelper;
import ch.dunes.model.type.TypeQualifierValue;
import ch.dunes.util.xml.BasicXmlReader;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reads the XML of an input form (see XmlPresentationWriter) into a given form. It parses a
 * document of its own, or follows the events a reader of an enclosing document passes on from the
 * "presentation" element to its end.
 */
public class XmlPresentationReader extends BasicXmlReader {

    private final ParameterPresentation presentation;
    /**
     * These are the open groups, innermost on top; the start of a presentation, step or group
     * pushes one and its end pops it.
     */
    private final Deque<PresentationGroup> groups = new ArrayDeque<PresentationGroup>();
    /**
     * This is the field being read, null outside p-param; qualifier values and descriptions go to
     * it while it is set, otherwise to the innermost group.
     */
    private PresentationParameter field;
    private TypeQualifierValue qualifierValue;
    /**
     * Character data is buffered only between the start and end of a p-qual or desc, so text
     * elsewhere is dropped.
     */
    private StringBuilder text;

    public XmlPresentationReader(ParameterPresentation presentation) {
        this.presentation = presentation;
    }

    @Override
    protected void preProcessDocument() throws SAXException {
        groups.clear();
        field = null;
        text = null;
    }

    @Override
    protected void postProcessDocument() throws SAXException {
        // nothing
    }

    @Override
    public void processStartElement(String elm, Attributes att) throws SAXException {
        if (elm.equals("presentation")) {
            presentation.setTitle(att.getValue("title"));
            groups.push(presentation);
        } else if (elm.equals("p-step") || elm.equals("p-group")) {
            PresentationGroup group = elm.equals("p-step") ? new PresentationStep() : new PresentationGroup();
            group.setTitle(att.getValue("title"));
            groups.peek().addElement(group);
            groups.push(group);
        } else if (elm.equals("p-param")) {
            field = new PresentationParameter();
            field.setParameterName(att.getValue("name"));
            groups.peek().addElement(field);
        } else if (elm.equals("p-qual")) {
            qualifierValue = new TypeQualifierValue(att.getValue("name"));
            qualifierValue.setType(att.getValue("type"));
            if (att.getValue("kind") != null) {
                qualifierValue.setKind(att.getValue("kind"));
            }
            text = new StringBuilder();
        } else if (elm.equals("desc")) {
            text = new StringBuilder();
        }
    }

    @Override
    public void processEndElement(String elm) throws SAXException {
        // The target is picked before any pop below: the open field, or else the innermost group.
        PresentationElement current = field != null ? field : groups.peek();
        if (elm.equals("presentation") || elm.equals("p-step") || elm.equals("p-group")) {
            groups.pop();
        } else if (elm.equals("p-param")) {
            field = null;
        } else if (elm.equals("p-qual")) {
            // An empty body gives null content; any other text is decoded first.
            qualifierValue.setContentValue(text.length() == 0 ? null : decode(text));
            current.addTypeQualifierValue(qualifierValue);
            qualifierValue = null;
        } else if (elm.equals("desc")) {
            current.setDescription(decode(text));
        }
        // Cleared after every end tag, so text following one is never added to an earlier buffer.
        text = null;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        if (text != null) {
            text.append(ch, start, length);
        }
    }

    /**
     * A decoding failure is turned into a SAXException so parsing stops with the parser's own
     * error type.
     */
    private static String decode(StringBuilder text) throws SAXException {
        try {
            return UnicodeHelper.decodeString(text.toString());
        } catch (IOException e) {
            throw new SAXException("Invalid text in presentation: " + e.getMessage(), e);
        }
    }
}
