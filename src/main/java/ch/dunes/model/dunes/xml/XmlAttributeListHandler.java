package ch.dunes.model.dunes.xml;

import ch.dunes.io.UnicodeHelper;
import ch.dunes.model.Attribute;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Writes attributes (named, typed values) as "att" elements, and reads them back for the readers
 * of the documents that hold them (policies, configuration elements):
 * &lt;att n="name" t="type" [ro="y"] [conf-id="id" conf-key="key"]&gt;&lt;description&gt;..&lt;/description&gt;&lt;value&gt;..&lt;/value&gt;&lt;/att&gt;.
 * Values are written Unicode escaped, so every character comes back unchanged.
 */
public class XmlAttributeListHandler {

    /**
     * Attributes from every "att" element of a document accumulate here; a new handler is needed
     * per document.
     */
    private final List<Attribute> attributes = new ArrayList<Attribute>();
    private Attribute current;
    private StringBuilder text;

    public static void write(StringBuffer buffer, Collection<? extends Attribute> attributes) {
        for (Attribute attribute : attributes) {
            buffer.append("<att");
            XmlWriterHelper.appendAttribute(buffer, "n", attribute.getName());
            XmlWriterHelper.appendAttribute(buffer, "t", attribute.getType());
            if (attribute.isReadOnly()) {
                // "ro" is written only when true; on reading, anything but "y", or no attribute,
                // means false.
                buffer.append(" ro=\"y\"");
            }
            XmlWriterHelper.appendAttribute(buffer, "conf-id", attribute.getConfigurationElementId());
            XmlWriterHelper.appendAttribute(buffer, "conf-key", attribute.getConfigurationElementKey());
            buffer.append('>');
            XmlWriterHelper.appendCDATAElement(buffer, "description", attribute.getDescription());
            String value = attribute.getStringValue();
            // Only the value is Unicode encoded, and processEndElement decodes it. The description
            // is read back as it stands in the CDATA.
            XmlWriterHelper.appendCDATAElement(buffer, "value", value == null ? null : XmlWriterHelper.encodeUnicode(value));
            buffer.append("</att>");
        }
    }

    /** Makes the attribute read from an "att" element (a subclass may make a subclass). */
    protected Attribute newAttribute(String name, String type) {
        return new Attribute(name, type);
    }

    /** The attributes read so far, in document order. */
    public List<Attribute> getAttributes() {
        return attributes;
    }

    /**
     * @return true when the element is one of an attribute (then handled here)
     */
    public boolean processStartElement(String elm, Attributes att) {
        if (elm.equals("att")) {
            // A missing "n" or "t" gives a null name or type.
            current = newAttribute(att.getValue("n"), att.getValue("t"));
            current.setReadOnly("y".equals(att.getValue("ro")));
            current.setConfigurationReferenceId(att.getValue("conf-id"), att.getValue("conf-key"));
            return true;
        }
        // "description" and "value" belong to an attribute only inside an "att" element.
        // Elsewhere, such as a policy item's description, false leaves them to the caller.
        if (current != null && (elm.equals("description") || elm.equals("value"))) {
            text = new StringBuilder();
            return true;
        }
        return false;
    }

    /**
     * @return true when the element is one of an attribute (then handled here)
     */
    public boolean processEndElement(String elm) throws SAXException {
        // Outside an "att" element, no end tag is handled here.
        if (current == null) {
            return false;
        }
        if (elm.equals("att")) {
            attributes.add(current);
            current = null;
        } else if (elm.equals("description")) {
            current.setDescription(text.toString());
        } else if (elm.equals("value")) {
            try {
                current.setValueAsString(UnicodeHelper.decodeString(text.toString()));
            } catch (IOException e) {
                throw new SAXException("Invalid value of attribute " + current.getName(), e);
            }
        } else {
            // Other end tags inside an "att" element are left to the caller, and the collected
            // text is kept.
            return false;
        }
        // Text is reset so characters after the element are not collected.
        text = null;
        return true;
    }

    public void characters(char[] ch, int start, int length) {
        if (text != null) {
            // Text is collected only between the start and end of a description or value.
            text.append(ch, start, length);
        }
    }
}
